/*
 * Lets the user choose and edit note colors. It lays out one sample cell per entry of the static
 * working list and keeps one cell selected. Selecting a cell sends its colors to the editor on the
 * child fragment manager under REQ_SEEK_COLOR; edits come back under REQ_NOTE_COLOR and are
 * written into the selected entry and its sample. Save hands the whole list to the view model.
 * Back and the back key compare the list with the snapshot taken in onCreate and ask before
 * discarding changes, while Defaults reloads the list and rebuilds every cell.
 */
package monitor.kmv.multinotes;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentResultOwner;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.NoteColor;

public class ColorsNoteDialog extends DialogFragment implements FragmentResultOwner {
    /**
     * Key for results flowing from the editor to this dialog; REQ_SEEK_COLOR carries colors the
     * other way. Both directions use SET_NOTE_COLOR and SET_NOTE_FONT as bundle keys.
     */
    public static final String REQ_NOTE_COLOR = "request_color";
    public static final String REQ_SEEK_COLOR = "request_seek";
    public static final String SET_NOTE_COLOR = "set_color";
    public static final String SET_NOTE_FONT = "set_font_color";
    private MNViewModel mViewModel;
    private Dialog d;
    private LinearLayout noteConteiner;
    private ImageButton mDefaultButton, mBackButton, mSaveButton;
    private ImageButton mExample;
    private TextView mTextExample;
    private int mCurrentFontColor;
    /**
     * Static, so the working list and its snapshot survive recreation; they are reloaded on a fresh
     * start, or when the process was killed and they are lost.
     */
    private static List<NoteColor> mNoteColors;
    /**
     * Copy of the list as loaded, made entry by entry, that isChanged compares against; Save and
     * Defaults leave it as it is.
     */
    private static List<NoteColor> mOldNoteColors;
    private static final String CURRENT_POS = "current_pos";
    /**
     * Index of the selected cell and list entry; saved in onSaveInstanceState and restored in
     * onCreate.
     */
    private int mCurrent = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
        // After recreation the selected index is restored; the static lists already hold the
        // unsaved edits, unless the process was killed in between.
        if(savedInstanceState != null){
            mCurrent = savedInstanceState.getInt(CURRENT_POS, 0);
        }
        // A fresh open always reloads both lists, dropping any edits left in the static list by an
        // earlier dialog that was closed without saving.
        if(savedInstanceState == null || mNoteColors == null) {
            mNoteColors = mViewModel.getColorList(false);
            mOldNoteColors = new ArrayList<>();
            for (NoteColor nc : mNoteColors) {
                NoteColor colorCopy = new NoteColor(nc.colorBase, nc.colorFont);
                mOldNoteColors.add(colorCopy);
            }
        }
        // Listens on the child fragment manager, where the embedded editor posts. With this dialog
        // as lifecycle owner, results only arrive once it is started, after onCreateView has set
        // mExample.
        getChildFragmentManager().setFragmentResultListener(REQ_NOTE_COLOR, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                int mColor = bundle.getInt(SET_NOTE_COLOR);
                mCurrentFontColor = bundle.getInt(SET_NOTE_FONT);
                setExample(mColor);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        d = requireDialog();
        Objects.requireNonNull(d.getWindow()).setDimAmount(0.5f);

        View view = inflater.inflate(R.layout.color_note_dialog, container);

        d.setCanceledOnTouchOutside(false);

        mBackButton = view.findViewById(R.id.doc_button_back);
        mDefaultButton = view.findViewById(R.id.doc_button_del);
        mSaveButton = view.findViewById(R.id.doc_button_open);
        // The list is copied into an array for putNoteColors. The reset flag is flipped rather
        // than set, so its value changes on every save, whatever it held before.
        mSaveButton.setOnClickListener(v -> {
            NoteColor[] nc = new NoteColor[mNoteColors.size()];
            for(int i = 0; i < mNoteColors.size(); i++)
                nc[i] = mNoteColors.get(i);
            mViewModel.putNoteColors(nc);
            d.dismiss();
            mViewModel.setReset(!mViewModel.getReset());
        });
        mBackButton.setOnClickListener(v -> {
            // With no difference from the snapshot the dialog closes at once. Otherwise "yes"
            // closes both the warning and this dialog, and "no" closes only the warning.
            if (isChanged()) {
                MNDialog wDialog = new MNDialog(getContext());
                wDialog.setMessage(R.string.warm_set_color);
                wDialog.setPositiveButton("yes", view1 -> {
                    wDialog.dismiss();
                    d.dismiss();
                });
                wDialog.setNegativeButton("no", view12 -> wDialog.dismiss());
                wDialog.show();
            } else d.dismiss();
        });
        mDefaultButton.setOnClickListener(v -> {
            // Replaces the working list with the one getColorList returns for true but keeps the
            // snapshot, so isChanged then reports any difference from the colors loaded at open.
            // The old cells are removed first because updateColors appends a new cell per entry.
            // mCurrent is kept, so the same position is selected again.
            mNoteColors = mViewModel.getColorList(true);
            noteConteiner.removeAllViews();
            updateColors(noteConteiner);
        });

        noteConteiner = view.findViewById(R.id.note_conteiner);
        updateColors(noteConteiner);

        return view;

    }

    private void setSeeks(NoteColor nc){
        Bundle result = new Bundle();
        result.putInt(SET_NOTE_COLOR, nc.colorBase);
        result.putInt(SET_NOTE_FONT, nc.colorFont);
        getChildFragmentManager().setFragmentResult(REQ_SEEK_COLOR, result);
    }

    /**
     * Shows the edited color on the selected cell and stores it in the working list entry at
     * mCurrent. mExample and mTextExample have to point at that cell already, which updateColors
     * ensures.
     */
    private void setExample(int color){
        mExample.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mTextExample.setTextColor(mCurrentFontColor);
        NoteColor nc = mNoteColors.get(mCurrent);
        nc.colorBase = color;
        nc.colorFont = mCurrentFontColor;
        mNoteColors.set(mCurrent, nc);
    }

    private void setNoteSize(ConstraintLayout Cont) {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density  = metrics.density;
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(Cont);
        // Cell side of 85 dp in pixels: with density 2.0 this gives 170 px for both height and
        // width.
        int size = (int)(density*85);
        constraintSet.constrainHeight(R.id.cell_cell, size);
        constraintSet.constrainWidth(R.id.cell_cell, size);
        constraintSet.applyTo(Cont);
    }

    /**
     * Adds one cell per working list entry in list order, so child i of noteCont shows entry i. It
     * needs at least mCurrent + 1 entries, because the cell at mCurrent is selected at the end.
     */
    private void updateColors(@NonNull ViewGroup noteCont){
        for(NoteColor nc : mNoteColors){
            View v = getLayoutInflater().inflate(R.layout.cell_note, noteCont, false);
            ConstraintLayout cont = v.findViewById(R.id.cell_main);
            noteCont.addView(v);
            ImageButton IB = v.findViewById(R.id.cell_image);
            PorterDuffColorFilter filter = new PorterDuffColorFilter(nc.colorBase, PorterDuff.Mode.MULTIPLY);
            IB.setColorFilter(filter);
            TextView tx = v.findViewById(R.id.cell_text);
            tx.setText(R.string.example_text);
            tx.setTextColor(nc.colorFont);
            v.findViewById(R.id.cell_alarm).setVisibility(View.INVISIBLE);
            setNoteSize(cont);
            // Tapping a cell clears the highlight from every cell, highlights this one, points the
            // preview views at it and sends its colors to the editor. Each cell's lambda captures
            // its own nc and cont.
            IB.setOnClickListener(v1 -> {
                for(int i = 0; i < noteCont.getChildCount(); i++){
                    ConstraintLayout cell = noteCont.getChildAt(i).findViewById(R.id.cell_main);
                    cell.setBackground(null);
                }
                cont.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.note_rect));
                mExample = IB;
                mTextExample = tx;
                mCurrentFontColor = nc.colorFont;
                mCurrent = mNoteColors.indexOf(nc);
                setSeeks(nc);
            });
        }
        // Selects the cell at mCurrent without a tap, so after opening, recreation or Defaults the
        // editor shows that entry.
        ViewGroup constraintLayout = (ViewGroup) noteCont.getChildAt(mCurrent);
        ImageButton IB = constraintLayout.findViewById(R.id.cell_image);
        TextView tx = constraintLayout.findViewById(R.id.cell_text);
        ConstraintLayout cont = constraintLayout.findViewById(R.id.cell_main);
        cont.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.note_rect));
        NoteColor nc = mNoteColors.get(mCurrent);
        mExample = IB;
        mTextExample = tx;
        mCurrentFontColor = nc.colorFont;
        setSeeks(nc);
    }

    @Override
    public void onResume() {
        super.onResume();
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The dialog width is the screen width, narrowed in landscape: a 1920 px wide screen gives
        // 1920 / 1.2 = 1600 px.
        int width = size.x;
        if (requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int)(width / 1.2);
        }
        Window window = requireDialog().getWindow();
        if(window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        // The root view has to be focusable and focused, otherwise the key listener below receives
        // no key events.
        requireView().setFocusableInTouchMode(true);
        requireView().requestFocus();
        // Back key asks for confirmation when the colors were changed
        requireView().setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_UP is handled, so one press of back is acted on once rather than for
            // both the down and the up event.
            if ( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {

                // Back is always consumed; with no changes the dialog just closes.
                if (isChanged()) {
                    MNDialog dialog = new MNDialog(getContext());
                    dialog.setMessage(R.string.warm_set_color);
                    dialog.setPositiveButton("yes", view1 -> {
                        dialog.dismiss();
                        dismiss();
                    });
                    dialog.setNegativeButton("no", view12 -> dialog.dismiss());
                    dialog.show();
                } else dismiss();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_POS, mCurrent);

    }

    @Override
    public void setFragmentResultListener(@NonNull String requestKey, @NonNull LifecycleOwner lifecycleOwner, @NonNull FragmentResultListener listener) {

    }

    @Override
    public void clearFragmentResultListener(@NonNull String requestKey) {

    }

    @Override
    public void setFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {

    }

    @Override
    public void clearFragmentResult(@NonNull String requestKey) {

    }

    /**
     * Compares each working entry with the snapshot entry at the same position and returns true at
     * the first differing base or font color; an empty list gives false.
     */
    private boolean isChanged(){
        for(NoteColor nc : mNoteColors){
            NoteColor oc = mOldNoteColors.get(mNoteColors.indexOf(nc));
            if(nc.colorFont != oc.colorFont || nc.colorBase != oc.colorBase) return true;
        }
        return false;
    }
}
