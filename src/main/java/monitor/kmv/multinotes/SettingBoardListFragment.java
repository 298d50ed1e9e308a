/*
 * Shows the boards in a dialog list where the user can drag rows to reorder them, tap a row or the
 * add button to open a board editor, and switch note numbering on or off. Board data flows from
 * the view model's getBoardsHide LiveData through the observer in updateUI into BoardAdapter,
 * which binds each entry with BoardHolder.bindBoard. Dragging swaps entries in the adapter's list
 * in place, and onRowClear hands that whole list to reorderBoards. Both the add button and row
 * taps go through boardDialog, which passes an add flag and a board id to BoardFragment. The
 * numbering checkbox is saved on every toggle, and onDestroy flips the view model's reset flag
 * only when the final state differs from the one read when the view was built.
 */
package monitor.kmv.multinotes;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.ui.main.ItemMoveCallback;
import monitor.kmv.multinotes.ui.main.MNViewModel;

public class SettingBoardListFragment extends DialogFragment {
    private RecyclerView mRecyclerView;
    private BoardAdapter mAdapter;
    private CheckBox mNumberNoteCheck;
    private MNViewModel mViewModel;
    /**
     * Numbering setting as it was when the view was built; onDestroy compares the checkbox against
     * it to decide whether anything changed.
     */
    private boolean mOldNumNote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this dialog shares board and setting state with the activity
        // and the other fragments that use MNViewModel.
        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_board_list,
                container, false);
        mRecyclerView = view.findViewById(R.id.board_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

        ImageButton addFolder = view.findViewById(R.id.add_board);
        // Adding passes board id 0 together with the add flag, because no board exists yet.
        addFolder.setOnClickListener(view12 -> boardDialog(0, true));

        // Must run after mRecyclerView is assigned and given its layout manager, because the
        // observer attaches the adapter to it.
        updateUI();

        ImageButton back = view.findViewById(R.id.back_arrow);
        back.setOnClickListener(view1 -> dismiss());

        mNumberNoteCheck = view.findViewById(R.id.set_number_note_check);
        mOldNumNote = mViewModel.isNoteNumShow();
        mNumberNoteCheck.setChecked(mOldNumNote);
        mNumberNoteCheck.setOnCheckedChangeListener(this::onCheckedChanged);
        return view;
    }

    private void updateUI() {

        // The observer is tied to this dialog's view, so it is removed when the dialog closes.
        mViewModel.getBoardsHide().observe(getViewLifecycleOwner(), boards -> {
            // The first emission builds the adapter and attaches the drag helper a single time.
            // Later emissions only swap in the new list and redraw every row.
            if(mAdapter == null) {
                mAdapter = new BoardAdapter(boards);
                ItemMoveCallback callback = new ItemMoveCallback(mAdapter);
                ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
                touchHelper.attachToRecyclerView(mRecyclerView);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setBoards(boards);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The setting is written on each toggle, so checking and then unchecking leaves it at its
     * start value and onDestroy sees no change.
     */
    private void onCheckedChanged(CompoundButton cb, boolean isCh) {
        mViewModel.putNoteNumShow(isCh);
    }

    public class BoardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Board mBoard;
        TextView mTitle;
        ImageView mIcon;
        LinearLayout mLayout;
        LinearLayout mBackColor;
        ImageView mHide;


        BoardHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.list_item_title);
            mIcon = itemView.findViewById(R.id.list_item_icon);
            mLayout = itemView.findViewById(R.id.item_background);
            mBackColor = itemView.findViewById(R.id.back_color);
            mHide = itemView.findViewById(R.id.list_item_hide);

            itemView.setOnClickListener(this);
        }

        void bindBoard(Board board) {
            mBoard = board;

            // A status of 1 shows the hide marker. INVISIBLE rather than GONE keeps its space, so
            // titles line up across rows.
            mHide.setVisibility(mBoard.status == 1 ? View.VISIBLE : View.INVISIBLE);

            // An icon value of 24 takes the icon out of the layout. Any other value is mapped by
            // getIcon to a drawable resource.
            if(mBoard.icon == 24) {
                mIcon.setVisibility(View.GONE);
            }
            else {
                mIcon.setVisibility(View.VISIBLE);
                // mutate gives this row its own drawable state, so the tint below does not spread
                // to other views using the same resource.
                mIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), mViewModel.getIcon(mBoard.icon)).mutate());
                // A negative colorfont is used directly as an ARGB colour (opaque colours such as
                // 0xFF000000 have the sign bit set); zero or positive falls back to dark grey.
                DrawableCompat.setTint(mIcon.getDrawable(), board.colorfont < 0 ? board.colorfont : Color.DKGRAY);
            }


            mTitle.setText(mBoard.title);

            int backColor;
            // The same sign rule applies here: a negative value is a literal colour, and a
            // non-negative one is an index resolved by getColorN (for example, color 3 becomes
            // getColorN(3)).
            if(board.color < 0) {
                backColor = board.color;
            } else {
                backColor = mViewModel.getColorN(board.color);
            }
            // MULTIPLY tints the background drawable while keeping its shading.
            mBackColor.getBackground().setColorFilter(backColor, PorterDuff.Mode.MULTIPLY);

            mTitle.setTextColor(board.colorfont < 0 ? board.colorfont : Color.DKGRAY);

            DrawableCompat.setTint(mHide.getDrawable(),board.colorfont < 0 ? board.colorfont : Color.DKGRAY);
        }

        @Override
        public void onClick(View view) {
            // Opens the editor for this row's board, with the add flag off.
            boardDialog(mBoard.id, false);
        }

    }

    private class BoardAdapter extends RecyclerView.Adapter<BoardHolder>
            implements ItemMoveCallback.ItemTouchHelperContract {
        /**
         * The list received from LiveData. Drag moves reorder it in place until onRowClear sends
         * it back.
         */
        private List<Board> mBoards;

        BoardAdapter(List<Board> boards) {
            mBoards = boards;
        }

        @Override
        public BoardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(requireActivity());
            View view = layoutInflater.inflate(R.layout.list_item_board, parent, false);
            return new BoardHolder(view);
        }

        @Override
        public void onBindViewHolder(BoardHolder holder, int position) {
            holder.bindBoard(mBoards.get(position));
        }

        @Override
        public int getItemCount() {
            return mBoards.size();
        }

        @Override
        public void onRowMoved(int fromPosition, int toPosition) {
            // Moves one item by adjacent swaps, so the rows in between shift by one. For example,
            // moving from 1 to 3 swaps (1,2) and then (2,3): the item ends at 3, and the old items
            // 2 and 3 end at 1 and 2.
            if(fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mBoards, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mBoards, i, i - 1);
                }
            }
            // Animates the move without rebinding the rows.
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onRowSelected(BoardHolder boardHolder) { }

        @Override
        public void onRowClear(BoardHolder boardHolder) {
            // Sends the full list in its current order, so the view model receives the position of
            // every board, not just the moved one.
            mViewModel.reorderBoards(mBoards);
        }

        public void setBoards(List<Board> boards) {
            mBoards = boards;
        }
    }

    private void boardDialog(long boardId, boolean isAdd) {
        DialogFragment dialog = new BoardFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("add_action", isAdd);
        bundle.putLong("board_id", boardId);
        dialog.setArguments(bundle);

        // Shown on the parent manager, so the board editor opens beside this dialog rather than as
        // its child.
        FragmentManager manager = getParentFragmentManager();
        dialog.show(manager, "board");
    }

    @Override
    public void onResume() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // -1 is MATCH_PARENT. In landscape the width becomes two thirds of the screen, so a width
        // of 1920 px gives 1280 px.
        int width = -1;
        if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
            width = (int) (size.x / 1.5);
        }

        Objects.requireNonNull(requireDialog().getWindow()).setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if(mNumberNoteCheck.isChecked() != mOldNumNote) {
            // The flag is inverted rather than set to true, so its value changes each time and
            // observers see a new value even if it was already true.
            mViewModel.setReset(!mViewModel.getReset());
        }
        super.onDestroy();
    }

}
