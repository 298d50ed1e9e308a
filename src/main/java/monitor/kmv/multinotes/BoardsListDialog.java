/*
 * Shows a small undimmed popup at given screen coordinates that lists the boards from the
 * activity's shared view model, followed by a settings entry and, when trash retention is enabled,
 * a trash entry. The coordinates travel through the fragment arguments and are applied to the
 * window in onResume. Each board list emitted by the view model builds a fresh adapter. Tapping a
 * row reports its adapter position to the registered TabBoardListener and closes the dialog.
 */
package monitor.kmv.multinotes;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.NoteColor;

public class BoardsListDialog extends DialogFragment {
    /**
     * Argument keys read back in onCreate to place the popup window.
     */
    public static final String X_COORD = "x_coord";
    public static final String Y_COORD = "y_coord";
    private Dialog dialog;
    private MNViewModel mViewModel;
    private RecyclerView mBoardsRecycler;
    private int mXcoord, mYcoord;
    private TabBoardListener mListener;

    /**
     * Coordinates go into the arguments bundle rather than fields so the framework keeps them when
     * it recreates the fragment.
     */
    public static BoardsListDialog newInstance(int x, int y) {
        BoardsListDialog fragment = new BoardsListDialog();
        Bundle args = new Bundle();
        args.putInt(X_COORD, x);
        args.putInt(Y_COORD, y);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored from saved state closes itself instead of reappearing at stale
        // coordinates.
        if (savedInstanceState != null) dismiss();
        // Scoped to the activity, so the boards, colors and icons come from the same view model
        // instance the host screen uses. This must run before onCreateView, which observes it.
        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
        if (getArguments() != null) {
            mXcoord = getArguments().getInt(X_COORD);
            mYcoord = getArguments().getInt(Y_COORD);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        dialog = requireDialog();
        // A dim amount of 0 leaves the screen behind the popup undimmed.
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0f);
        View rootView = inflater.inflate(R.layout.boards_tab_dialog, container);
        dialog.getWindow().setBackgroundDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.back_trans));

        mBoardsRecycler = rootView.findViewById(R.id.boards_tab_list);
        // Observing with the fragment as lifecycle owner stops updates once it is destroyed. Each
        // emission replaces the adapter, so the extra entries are appended again to the new list.
        mViewModel.getBoards().observe(this, boards -> mBoardsRecycler.setAdapter(new BTAdapter(boards)));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Point size = new Point();
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        display.getSize(size);

        Window window = requireDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = Objects.requireNonNull(window.getAttributes());
            // With TOP|START gravity, x and y act as offsets from the top-left corner of the
            // screen.
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = mXcoord;
            params.y = mYcoord;
            window.setAttributes(params);
        }
    }

    public void setTabBoardListener(TabBoardListener tabBoardListener) {
        mListener = tabBoardListener;
    }

    /**
     * The result is a row position: values below the board count index boards, and the next ones
     * are the appended settings and trash rows.
     */
    public interface TabBoardListener {
        void updateResult(int result);
    }

    public class BTAdapter extends RecyclerView.Adapter<BTAdapter.ViewHolder> {
        private final List<Board> mBoards;

        /**
         * The extra rows are added to the list it receives, not a copy, so they always follow
         * every real board. Icon -1 marks settings and -2 marks trash; bindBoard relies on these
         * markers.
         */
        public BTAdapter(List<Board> boards) {
            mBoards = boards;
            Board additionalBoard = new Board();
            additionalBoard.title = getString(R.string.settings);
            additionalBoard.icon = -1;
            boards.add(additionalBoard);
            // A trash time of zero or less hides the trash row.
            if (mViewModel.getTrashTime() > 0) {
                additionalBoard = new Board();
                additionalBoard.title = getString(R.string.trash);
                additionalBoard.icon = -2;
                boards.add(additionalBoard);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_board, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Board board = mBoards.get(position);
            holder.bindBoard(board);
        }

        @Override
        public int getItemCount() {
            return mBoards.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            Board mBoard;
            TextView mTitle;
            ImageView mIcon;
            LinearLayout mLayout, mBackColor;

            ViewHolder(View itemView) {
                super(itemView);
                mTitle = itemView.findViewById(R.id.list_item_title);
                mIcon = itemView.findViewById(R.id.list_item_icon);
                mLayout = itemView.findViewById(R.id.item_background);
                mBackColor = itemView.findViewById(R.id.back_color);
                itemView.setClickable(true);
                itemView.setOnClickListener(this);
            }

            void bindBoard(Board board) {
                mBoard = board;

                int COLOR_BACK;
                int COLOR_FONT = Color.DKGRAY;
                mIcon.setVisibility(View.VISIBLE);
                if (board.icon == -2) {
                    // mutate() gives this row its own drawable, so tinting it later does not
                    // recolor other users of the same resource.
                    mIcon.setImageDrawable(ContextCompat.getDrawable(
                            requireContext(), R.drawable.trash).mutate());
                    COLOR_BACK = requireContext().getColor(R.color.trash);
                    COLOR_FONT = requireContext().getColor(R.color.font_trash);
                } else if (board.icon == -1) {
                    mIcon.setImageDrawable(ContextCompat.getDrawable(
                            requireContext(), R.drawable.ic_settings).mutate());
                    COLOR_BACK = requireContext().getColor(R.color.back_light);
                } else {
                    // Icon code 24 hides the image entirely. The tint step below skips it for the
                    // same reason.
                    if (board.icon == 24) mIcon.setVisibility(View.GONE);
                    else {
                        mIcon.setVisibility(View.VISIBLE);
                        mIcon.setImageDrawable(ContextCompat.getDrawable(
                                requireContext(), mViewModel.getIcon(mBoard.icon)).mutate());
                    }

                    // Non-negative values index the palette through getColorN. Negative values are
                    // already full ARGB colors, since any opaque color such as 0xFF2196F3 is
                    // negative as an int.
                    COLOR_BACK = board.color >= 0 ? mViewModel.getColorN(board.color) : board.color;
                    // Negative values are explicit colors; otherwise the default font color stays
                    if (board.colorfont < 0) COLOR_FONT = board.colorfont;
                    // Keeps the existing shadow geometry and only swaps the shadow color for a
                    // lighter shade of the background.
                    mTitle.setShadowLayer(mTitle.getShadowRadius(), mTitle.getShadowDx(),
                            mTitle.getShadowDy(), NoteColor.Light(COLOR_BACK));
                }
                mTitle.setText(mBoard.title);
                // MULTIPLY tints the row's background drawable with the chosen color while keeping
                // its shape and shading.
                mBackColor.getBackground().setColorFilter(COLOR_BACK, PorterDuff.Mode.MULTIPLY);
                mTitle.setTextColor(COLOR_FONT);
                if (board.icon != 24)
                    DrawableCompat.setTint(mIcon.getDrawable(), COLOR_FONT);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition is sent unchanged, so a listener must map positions past the
                // boards to settings or trash itself.
                if (mListener != null) mListener.updateResult(getAdapterPosition());
                dismiss();
            }
        }
    }
}
