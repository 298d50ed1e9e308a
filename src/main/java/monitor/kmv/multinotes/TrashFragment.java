/*
 * Shows the notes held in the view model's deleted list as a grid of note cards. It also lets the
 * user open a note or empty the whole list. onCreate takes the LiveData from the activity-scoped
 * MNViewModel. onCreateView inflates the layout, records the container width after the first
 * layout pass, and wires the clear button. noteTable then rebuilds the grid on every LiveData
 * change. Tapping a card opens a NoteDialog, and the recorded width travels to it through the
 * fragment arguments.
 */
package monitor.kmv.multinotes;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import monitor.kmv.editlib.TextViewRich;
import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.ui.main.GridFrame;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.NoteColor;

public class TrashFragment extends Fragment {
    public static final String ADD_ACTION = "add_action";
    public static final String TAB = "tab_num";
    public static final String BOARD = "board_id";
    public static final String NOTE = "note_id";
    public static final String WIDTH = "width_screen";
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Assigned in onCreate, so onCreateView and the observer can rely on it afterwards. The view
     * model is scoped to the activity, which means other screens sharing that activity see the
     * same data.
     */
    private LiveData<List<Note>> mNotes;
    private int mTabNum;
    private MNViewModel mViewModel;
    private CoordinatorLayout back;
    private Board mBoard;
    /**
     * Stays 0 until the first global layout pass has finished. It is passed to NoteDialog as
     * WIDTH.
     */
    private int width;
    private GridLayout tableLayout;
    private int mRows;
    private int mColumns;
    private LayoutInflater mLi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
        mNotes = mViewModel.getDeleted();
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        mLi=li;

        View view = li.inflate(R.layout.fragment_trash, container, false);

        back = view.findViewById(R.id.constraintLayout);
        // The listener removes itself on the first callback, so the width is captured only once,
        // from the first measured layout.
        back.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = back.getMeasuredWidth();
            }
        });

        int orientation = requireActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            int wwidth = display.getWidth();
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT). width=wwidth/2;
        }

        FloatingActionButton fab1 = view.findViewById(R.id.clear_trash_fab);

        // The confirmation appears only when the trash holds at least one note. Confirming
        // dismisses the dialog before clearing.
        fab1.setOnClickListener(v -> {
            if (mNotes != null && mNotes.getValue() != null && mNotes.getValue().size()>0) {
                MNDialog dialog = new MNDialog(requireActivity());
                dialog.setMessage(R.string.clear_trash_warn);
                dialog.setPositiveButton("ok",v1 -> {dialog.dismiss();clearTrash();});
                dialog.setNegativeButton("cancel",v1 -> dialog.dismiss());
                dialog.show();
            }
        });


        noteTable(view);

        return view;
    }

    /**
     * Iterates over the LiveData's current snapshot. For each note the view model removes the
     * note's files first and then the note row itself.
     */
    private void clearTrash(){
        for (Note n : mNotes.getValue()){
            mViewModel.delFiles(n.id,false);
            mViewModel.delete(n);
        }
    }

    private void noteTable(View view) {
        if (mNotes == null) return;
        // Runs again on every change to the list. Removing all views first keeps old cards from
        // stacking up alongside the new ones, and an empty list leaves the grid blank.
        mNotes.observe(getViewLifecycleOwner(), notes -> {
            tableLayout = view.findViewById(R.id.table_note);
            tableLayout.removeAllViews();
            if (notes.size()==0) return;

            // The counter is a one-element array because a lambda can only capture effectively
            // final locals. It indexes notes across the nested row and column loops.
            final int[] i = {0};

            int fontSize = mViewModel.getFontSize();

            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int w = point.x;
            // The stored note-size setting, minus one, is turned into a cell width by the view
            // model.
            int noteSize = mViewModel.getNoteSizeW(mViewModel.getNoteSize()-1);
            // Example: screen width 1080 with noteSize 300 gives 3 columns. With 7 notes, 7 / 3 =
            // 2 rows, and the remainder 1 adds a third row.
            mColumns = w / noteSize;
            mRows = notes.size() / mColumns;
            if (notes.size() % mColumns > 0) mRows++;


            tableLayout.setColumnCount(mColumns);
            tableLayout.setRowCount(mRows);

            for (int r = 0; r < mRows; r++) {
                for (int c = 0; c < mColumns; c++) {
                    // Notes fill the grid row by row, left to right, in list order.
                    Note note = notes.get(i[0]);

                    View note_cell = LayoutInflater.from(getContext()).inflate(R.layout.cell_note, tableLayout, false);
                    GridFrame back_cell = note_cell.findViewById(R.id.cell_main);
                    ConstraintLayout back_card = note_cell.findViewById(R.id.cell_cell);

                    back_cell.setCol(c);
                    back_cell.setRow(r);
                    back_cell.setNoteId(note.id);

                    ImageButton c_back = note_cell.findViewById(R.id.cell_image);
                    TextViewRich c_text = note_cell.findViewById(R.id.cell_text);
                    TextView c_date = note_cell.findViewById(R.id.cell_date);
                    String dateformat = DateFormat.getBestDateTimePattern(getResources().getConfiguration().getLocales().get(0), "MMddyy");
                    c_date.setText(DateFormat.format(dateformat, note.date));
                    c_date.setTextColor(mViewModel.getNoteColors(note.color).colorFont);

                    c_back.setImageResource(mViewModel.getNoteBack(note.sellist));

                    // Type-1 notes whose background index is above 8 get an overlay: a
                    // ClipDrawable of the same background, tinted with the note's base colour. The
                    // other branch tints the main background and the text instead.
                    if (note.type == 1 && note.sellist > 8) {
                        ImageView c_clip = note_cell.findViewById(R.id.clip_cell);
                        c_clip.setVisibility(View.VISIBLE);
                        ClipDrawable clip = new ClipDrawable(ContextCompat.getDrawable(requireContext(), mViewModel.getNoteBack(note.sellist)), Gravity.TOP, ClipDrawable.VERTICAL);
                        c_clip.setImageDrawable(clip);
                        // A ClipDrawable level runs from 0 to 10000, so 2000 with Gravity.TOP
                        // shows the top 20% of the image.
                        clip.setLevel(2000);
                        c_clip.setColorFilter(new PorterDuffColorFilter(mViewModel.getNoteColors(note.color).colorBase, PorterDuff.Mode.MULTIPLY));
                    } else {

                        c_back.setColorFilter(new PorterDuffColorFilter(mViewModel.getNoteColors(note.color).colorBase, PorterDuff.Mode.MULTIPLY));
                        c_text.setTextColor(mViewModel.getNoteColors(note.color).colorFont);
                    }

                    c_back.setOnClickListener(v -> {
                        noteDialog(note,false);
                    });

                    // For notes with pass set, only the text before the first "|" is shown,
                    // together with the title span.
                    if (note.pass) {
                        c_text.setText(note.notetxt.split("\\|", 2)[0]);
                        // A null span becomes "" on the note object itself before it is handed to
                        // setSpan.
                        if (note.title_span == null) note.title_span = "";
                        c_text.setSpan(note.title_span);
                    } else {
                        if (note.type == 1) {
                            // Splitting with limit 2 cuts only at the first "|". So "Title|a|b"
                            // shows as "Title" over "a|b", and text with no "|" is shown
                            // unchanged.
                            String[] a = note.notetxt.split("\\|", 2);
                            if (a.length > 1) {
                                c_text.setText(String.format("%s\n%s", a[0], a[1]));
                            } else {
                                c_text.setText(note.notetxt);
                            }
                        } else {
                            c_text.setText(note.notetxt);
                            if (note.text_span == null) note.text_span = "";
                            c_text.setSpan(note.text_span);
                        }
                    }
                    // The text and date rotate by an angle the view model picks for this
                    // background, so they tilt with the note image.
                    c_text.setRotation(mViewModel.getNoteDeg(note.sellist));
                    c_text.setTextSize(fontSize + 7);
                    c_date.setRotation(mViewModel.getNoteDeg(note.sellist));
                    c_date.setTextSize(fontSize + 5);

                    ImageView c_alarm = note_cell.findViewById(R.id.cell_alarm);
                    // INVISIBLE rather than GONE keeps the icon's space, so the card layout does
                    // not shift between notes with and without a timer.
                    if (note.timer == 0) {
                        c_alarm.setVisibility(View.INVISIBLE);
                    } else {
                        c_alarm.setVisibility(View.VISIBLE);
                    }

                    ImageView cell_wd = note_cell.findViewById(R.id.cell_wd);
                    if (note.widget > 0) {
                        cell_wd.setVisibility(View.VISIBLE);
                    } else {
                        cell_wd.setVisibility(View.INVISIBLE);
                    }

                    // Each media type present in the note makes its icon visible. The icon gets a
                    // darkened base-colour background and a font-colour tint. Several media of the
                    // same type just repeat the same settings.
                    if (mViewModel.getMediaIcon()) {
                        ImageView ivimg = note_cell.findViewById(R.id.media_icon_photo);
                        ImageView ivvideo = note_cell.findViewById(R.id.media_icon_video);
                        ImageView ivaudio = note_cell.findViewById(R.id.media_icon_audio);
                        ImageView ivdoc = note_cell.findViewById(R.id.media_icon_doc);
                        List<Media> listMedia = mViewModel.getListMediasInNote(note.id);
                        for (Media m : listMedia) {
                            switch (m.type) {
                                case MNViewModel.MEDIA_TYPE_PHOTO:
                                    ivimg.setVisibility(View.VISIBLE);
                                    ivimg.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(note.color).colorBase));
                                    // mutate() gives this view its own drawable state, so the tint
                                    // does not spread to other views sharing the same resource.
                                    ivimg.getDrawable().mutate();
                                    DrawableCompat.setTint(ivimg.getDrawable(), mViewModel.getNoteColors(note.color).colorFont);
                                    break;
                                case MNViewModel.MEDIA_TYPE_VIDEO:
                                    ivvideo.setVisibility(View.VISIBLE);
                                    ivvideo.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(note.color).colorBase));
                                    ivvideo.getDrawable().mutate();
                                    DrawableCompat.setTint(ivvideo.getDrawable(), mViewModel.getNoteColors(note.color).colorFont);
                                    break;
                                case MNViewModel.MEDIA_TYPE_AUDIO:
                                    ivaudio.setVisibility(View.VISIBLE);
                                    ivaudio.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(note.color).colorBase));
                                    ivaudio.getDrawable().mutate();
                                    DrawableCompat.setTint(ivaudio.getDrawable(), mViewModel.getNoteColors(note.color).colorFont);
                                    break;
                                case MNViewModel.MEDIA_TYPE_DOC:
                                    ivdoc.setVisibility(View.VISIBLE);
                                    ivdoc.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(note.color).colorBase));
                                    ivdoc.getDrawable().mutate();
                                    DrawableCompat.setTint(ivdoc.getDrawable(), mViewModel.getNoteColors(note.color).colorFont);

                                    break;
                            }
                        }
                    }
                    // Each card is pinned to its own row and column and centred in its cell. The
                    // params are applied after addView, replacing the ones the view was added
                    // with.
                    GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
                    layout.columnSpec = GridLayout.spec(c);
                    layout.rowSpec = GridLayout.spec(r);
                    layout.setGravity(Gravity.CENTER);

                    tableLayout.addView(note_cell);

                    setNoteSize(back_cell,noteSize);
                    note_cell.setLayoutParams(layout);
                    // Leaving the callback once every note is placed stops the loop before
                    // notes.get runs past the list. Any spare cells in the last row stay empty.
                    i[0]++;
                    if (i[0] == notes.size()) {
                        return;
                    }
                }
            }
        });
    }

    /**
     * Clones the card's current constraints and overrides only the inner cell's height and width.
     * This makes the card a size × size square while keeping its other constraints.
     */
    private void setNoteSize(ConstraintLayout cell, int size){

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(cell);
        constraintSet.constrainHeight(R.id.cell_cell, size);
        constraintSet.constrainWidth(R.id.cell_cell, size);
        constraintSet.applyTo(cell);
    }

    /**
     * Card taps pass action as false. setCancelable(false) means only the dialog's own controls
     * can close it, not a back press or an outside touch.
     */
    public void noteDialog(Note note, boolean action) {
        DialogFragment NoteFragment = new NoteDialog();
        NoteFragment.setCancelable(false);

        Bundle args = new Bundle();
        args.putBoolean(ADD_ACTION, action);
        args.putInt(WIDTH, width);
        args.putLong(NOTE, note.id);
        args.putInt(TAB, mTabNum);
        NoteFragment.setArguments(args);
        NoteFragment.show(getParentFragmentManager(), "note");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
