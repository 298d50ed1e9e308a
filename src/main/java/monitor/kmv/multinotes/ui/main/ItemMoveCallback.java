/*
 * Turns ItemTouchHelper's gesture hooks into three calls on the contract given to the constructor.
 * A long press starts a drag, which onSelectedChanged reports as onRowSelected. Each time the
 * dragged row passes another, onMove passes both adapter positions to onRowMoved. On release,
 * clearView resets the row's view and then calls onRowClear.
 */
package monitor.kmv.multinotes.ui.main;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import monitor.kmv.multinotes.SettingBoardListFragment;

/**
 * Drag-only touch callback for the boards list: rows are moved up and down, the adapter is told of
 * each move, of the picked row and of the dropped row (where the order is saved). No swipe.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Vertical drag only; the zero swipe flags keep rows from being swiped.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells the helper the move was accepted.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Other states, such as the idle one on release, are not forwarded here; the drop is
        // reported from clearView instead.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // The casts assume every holder in this list is a BoardHolder; any other holder type
            // throws ClassCastException.
            mAdapter.onRowSelected((SettingBoardListFragment.BoardHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        mAdapter.onRowClear((SettingBoardListFragment.BoardHolder) viewHolder);
    }

    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(SettingBoardListFragment.BoardHolder boardHolder);

        void onRowClear(SettingBoardListFragment.BoardHolder boardHolder);
    }
}
