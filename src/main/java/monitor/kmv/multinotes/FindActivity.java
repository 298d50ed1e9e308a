/*
 * Lists notes that match typed text as a grid of note cells, and serves three modes chosen from
 * the starting intent's action. In search mode, tapping a cell opens the note dialog. In select
 * mode, the tapped note's id is returned as the activity result. In widget mode, the tapped note
 * is bound to a widget id and that widget is told to refresh. onCreate sets the mode, board and
 * controls, then calls noteTable once; the search button later rebuilds the grid through
 * noteTable, which reads the board checkbox, the spinner's board, the trash checkbox and the text.
 */
package monitor.kmv.multinotes;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.Objects;

import monitor.kmv.editlib.TextViewRich;
import monitor.kmv.multinotes.database.Dao.NoteDao;
import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.ui.main.BoardSpinnerAdapter;
import monitor.kmv.multinotes.ui.main.GridFrame;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.NoteColor;
import monitor.kmv.multinotes.widget.MNWidget;

public class FindActivity extends AppCompatActivity {

    private ImageButton mBackButton;
    private ImageButton mStartSearchButton;
    private EditText mSearchText;
    private MNViewModel mViewModel;
    private List<Board> mBoards;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String TEMP_BOARD_ID = "board_id";
    private static final String TEMP_SELECT = "select";
    private static final String TEMP_CHECK = "check";
    private static final String TEMP_TEXT = "text";

    private CheckBox mTrash;

    /**
     * mBoardID mirrors mBoard.id; it is the value saved across recreation and the board noteTable
     * searches in.
     */
    private long mBoardID;
    private Board mBoard;

    private Spinner mBoardsSpinner;
    private Context mContext;

    private CheckBox mAllBoards;

    /**
     * Set from the intent action in onCreate; the switch sets at most one of these two flags.
     */
    private boolean isForSelect;
    private boolean isForUdateWidget;
    /**
     * mColumns and mRows are recomputed by each noteTable call from the screen width and match
     * count; mWidget is the widget id from the update intent, -1 when the extra is absent.
     */
    private int mRows, mColumns, mWidget;

    private TextView mTitle;

    /**
     * Emptied and refilled on every search.
     */
    private GridLayout tableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);

        setContentView(R.layout.activity_find);

        mContext = this;

        // The action must be non-null, because requireNonNull throws otherwise; an action matching
        // no case leaves plain search mode.
        Intent intent = getIntent();
        if (intent != null) {
            switch (Objects.requireNonNull(intent.getAction())) {
                case "monitor.kmv.multinotes.ACTION.SEARCH_NOTE":
                    // The board is looked up by its order number from tab_num, which defaults to
                    // 1.
                    mBoard = mViewModel.getByNumOrd(getIntent().getIntExtra("tab_num", 1));
                    break;
                case "monitor.kmv.multinotes.ACTION.SELECT_NOTE":
                    isForSelect = true;
                    break;
                case "monitor.kmv.multinotes.ACTION.UPDATE_WIDGET":
                    isForUdateWidget = true;
                    mWidget = intent.getIntExtra("monitor.kmv.multinotes.widget_id", -1);
                    break;
            }
        }

        // Falls back to the board with number 0 when no board was found above; mBoard must be
        // non-null here because its id is read at once.
        if (mBoard == null) mBoard = mViewModel.getByNum(0);
        mBoardID = mBoard.id;

        LinearLayout group = findViewById(R.id.find_in_trash);

        mTitle = findViewById(R.id.search_title);
        // Select and widget modes only change the title and leave the trash row as the layout sets
        // it; in search mode the row shows only when getTrashTime is above 0.
        if (isForSelect || isForUdateWidget) {
            mTitle.setText(R.string.note_select_set);
        } else {
            mTitle.setText(R.string.note_find_set);
            if (mViewModel.getTrashTime() > 0)
                group.setVisibility(View.VISIBLE);
            else
                group.setVisibility(View.GONE);
        }

        mSearchText = findViewById(R.id.search_text);
        // Restored values override the intent: the saved board id is reloaded through getById and
        // isForSelect comes back, while isForUdateWidget and mWidget are not in the bundle and
        // come from the intent again.
        if (savedInstanceState != null) {
            mBoardID = savedInstanceState.getLong(TEMP_BOARD_ID);
            mBoard = mViewModel.getById(mBoardID);
            isForSelect = savedInstanceState.getBoolean(TEMP_SELECT, false);
            mSearchText.setText(savedInstanceState.getString(TEMP_TEXT));
        }

        mStartSearchButton = findViewById(R.id.start_search);
        mStartSearchButton.setOnClickListener(view -> noteTable());

        mAllBoards = findViewById(R.id.search_boards_check);
        // The check is restored before the listener is attached, so the listener does not fire
        // now, when mBoardsSpinner is still unassigned.
        if (savedInstanceState != null) mAllBoards.setChecked(savedInstanceState.getBoolean(TEMP_CHECK));
        /* ******** ALL BOARDS SELECTOR ***************** */
        mAllBoards.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Toggling re-tints the spinner's shown item and enables the spinner only while
            // checked, so a board can be picked only when the search is tied to one board.
            spinnerEnable((ViewGroup) mBoardsSpinner.getChildAt(0), isChecked, mBoard);
            mBoardsSpinner.setEnabled(isChecked);
        });

        mBoardsSpinner = findViewById(R.id.search_board_spinner);
        mBoardsSpinner.setEnabled(mAllBoards.isChecked());

        // Runs on each change of the board list and rebuilds the adapter each time; mBoards stays
        // null until the first call.
        mViewModel.getBoards().observe(this, new Observer<List<Board>>() {
            @Override
            public void onChanged(List<Board> boards) {
                mBoards = boards;
                ArrayAdapter<Board> spinnerAdapter = new BoardSpinnerAdapter(FindActivity.this, R.layout.board_spinner, mBoards) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // Each shown item is tinted with its own board's colours while the check
                        // is on.
                        spinnerEnable((ViewGroup) view, mAllBoards.isChecked(), mBoards.get(position));
                        return view;
                    }
                };
                spinnerAdapter.setDropDownViewResource(R.layout.list_item_board);
                mBoardsSpinner.setAdapter(spinnerAdapter);
                // Spinner positions are taken as numord - 1, so the board with numord 1 is the
                // first entry.
                mBoardsSpinner.setSelection(mBoard.numord - 1);
                mBoardsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a board only updates mBoard and mBoardID; the grid changes at
                        // the next search.
                        mBoard = mBoards.get(position);
                        mBoardID = mBoard.id;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        // Read only in noteTable, where its negation goes to findNote.
        mTrash = findViewById(R.id.inc_trash_check);
        mTrash.setOnCheckedChangeListener(((buttonView, isChecked) -> {
        }));

        mBackButton = findViewById(R.id.find_button_back);
        mBackButton.setOnClickListener(view -> {
                    // In select mode the caller receives RESULT_CANCELED; the other modes just
                    // close.
                    if (isForSelect) setResult(RESULT_CANCELED);
                    finish();
                }
        );

        // Fills the grid once at start, using the restored search text or an empty one.
        noteTable();

    }

    /**
     * Tints the item's first child with board colours when checked and clears the tint when
     * unchecked; the text colour is set only in the checked branch, so it keeps its last value
     * after unchecking.
     */
    private void spinnerEnable(ViewGroup view, boolean checked, Board board) {
        LinearLayout spinNameLayout = (LinearLayout) view.getChildAt(0);
        TextView spinName = spinNameLayout.findViewById(R.id.list_item_title);
        if (!checked) {
            spinNameLayout.getBackground().clearColorFilter();
        } else {
            // A negative value is used directly as an ARGB colour, since any colour with alpha
            // 0x80 or more is negative as a Java int; other values are indexes, so board.color 3
            // becomes getColorN(3). A non-negative font colour gives DKGRAY.
            int colorItem = board.color < 0 ? board.color : mViewModel.getColorN(board.color);
            int colorText = board.colorfont < 0 ? board.colorfont : Color.DKGRAY;
            spinNameLayout.getBackground().setColorFilter(colorItem, PorterDuff.Mode.MULTIPLY);
            spinName.setTextColor(colorText);
        }
    }

    /**
     * Clears the grid, then fills it row by row with the notes findNote returns for the current
     * board, text and trash setting.
     */
    private void noteTable() {

        tableLayout = findViewById(R.id.finded_note);
        tableLayout.removeAllViews();

        long boardid;
        // When checked, only the spinner's board id is searched; when unchecked, -1 is passed in
        // its place.
        if (mAllBoards.isChecked()) {
            boardid = mBoardID;
        } else {
            boardid = -1;
        }

        // The third argument is true when the trash checkbox is off.
        List<Note> listNotes = mViewModel.findNote(boardid, mSearchText.getText().toString(), !mTrash.isChecked());

        // A null or empty result leaves the grid empty, because removeAllViews has already run.
        if (listNotes == null) {
            return;
        } else if (listNotes.size() == 0) {
            return;
        }

        int mid = 0;
        int fontSize = mViewModel.getFontSize();

        WindowManager wm = getWindowManager();
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        int pxWidth = size.x;
        // getNoteSize is 1-based, hence the -1 before getNoteSizeW turns it into a pixel width.
        int noteSize = mViewModel.getNoteSizeW(mViewModel.getNoteSize() - 1);
        // Columns are how many cells fit across, and rows round up: 1080 px with 300 px cells
        // gives 3 columns, and 7 notes give 7 / 3 = 2 rows plus 1 for the remainder, 3 rows.
        mColumns = pxWidth / noteSize; //Число столбцов
        mRows = listNotes.size() / mColumns;
        if (listNotes.size() % mColumns > 0) mRows++;
        tableLayout.setColumnCount(mColumns);
        tableLayout.setRowCount(mRows);

        // mid walks listNotes across both loops; the method returns as soon as mid reaches the
        // list size, so a partly filled last row ends it.
        for (int row = 0; row < mRows; row++) {

            for (int col = 0; col < mColumns; col++) {

                Note note = listNotes.get(mid);

                // When selecting a note, notes already bound to a widget are skipped
                if (isForSelect || isForUdateWidget) {
                    // A skip advances mid but not the cell: col-- undoes the loop's col++ so the
                    // next note takes this same cell, and the method returns if skipped notes run
                    // to the end.
                    if (note.widget >= 0) {
                        mid++;
                        if (mid == listNotes.size()) return;
                        col--;
                        continue;
                    }
                }

                View view = LayoutInflater.from(this).inflate(R.layout.cell_note, tableLayout, false);

                GridFrame frame = view.findViewById(R.id.cell_main);
                ConstraintLayout cell = view.findViewById(R.id.cell_cell);
                // The frame records its grid position and its note id.
                frame.setCol(col);
                frame.setRow(row);
                frame.setNoteId(note.id);

                ImageButton noteButton = view.findViewById(R.id.cell_image);
                noteButton.setImageResource(mViewModel.getNoteBack(note.sellist));

                TextViewRich noteText = view.findViewById(R.id.cell_text);
                TextView noteDate = view.findViewById(R.id.cell_date);
                // Formats the date with the locale's best pattern for month, day and two-digit
                // year.
                noteDate.setText(DateFormat.format(DateFormat.getBestDateTimePattern(getResources().getConfiguration().getLocales().get(0), "MMddyy"), note.date));
                noteDate.setTextColor(mViewModel.getNoteColors(note.color).colorFont);

                // Type 1 notes get a copy of the background clipped to its top part and tinted
                // darker; ClipDrawable levels run from 0 to 10000, so level 2000 shows the top
                // fifth. In this branch the cell image and text colours are not tinted.
                if (note.type == 1) {
                    ImageView clipAnim = view.findViewById(R.id.clip_cell);
                    clipAnim.setVisibility(View.VISIBLE);
                    ClipDrawable drawable = new ClipDrawable(ContextCompat.getDrawable(this, mViewModel.getNoteBack(note.sellist)), Gravity.TOP, ClipDrawable.VERTICAL);
                    clipAnim.setImageDrawable(drawable);
                    drawable.setLevel(2000);
                    clipAnim.setColorFilter(NoteColor.Dark(mViewModel.getNoteColors(note.color).colorBase), PorterDuff.Mode.MULTIPLY);
                } else {
                    noteButton.setColorFilter(mViewModel.getNoteColors(note.color).colorBase, PorterDuff.Mode.MULTIPLY);
                    noteText.setTextColor(mViewModel.getNoteColors(note.color).colorFont);
                }

                // The mode is checked at tap time: select returns NOTEID with RESULT_OK; widget
                // mode stores mWidget in the note, saves it and broadcasts an update for that
                // widget id to MNWidget; search mode opens the note dialog.
                noteButton.setOnClickListener(view1 -> {
                    if (isForSelect) {
                        Intent intent = new Intent();
                        intent.putExtra("monitor.kmv.multinotes.NOTEID", note.id);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (isForUdateWidget) {
                        NoteDao noteDao = MNDatabase.getDatabase(this).noteDao();
                        note.widget = mWidget;
                        noteDao.update(note);
                        Intent update = new Intent(FindActivity.this, MNWidget.class);
                        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidget);
                        sendBroadcast(update);
                        finish();
                    } else
                        noteDialog(note, false);
                });

                // Password notes show only the text before the first '|' (the whole text when it
                // has none), styled by the title span; a null span becomes empty before setSpan.
                if (note.pass) {
                    noteText.setText(note.notetxt.split("\\|", 2)[0]);
                    if (note.title_span == null) note.title_span = "";
                    noteText.setSpan(note.title_span);
                } else if (note.type == 1) {
                    // Type 1 text "a|b" shows as a and b on two lines; limit 2 keeps any later '|'
                    // inside the second part.
                    String[] cl = note.notetxt.split("\\|", 2);
                    if (cl.length > 1) {
                        noteText.setText(String.format("%s\n%s", cl[0], cl[1]));
                    } else {
                        noteText.setText(note.notetxt);
                    }
                } else {
                    noteText.setText(note.notetxt);
                    if (note.text_span == null) note.text_span = "";
                    noteText.setSpan(note.text_span);
                }
                // Text and date rotate by the angle tied to the chosen background.
                noteText.setRotation(mViewModel.getNoteDeg(note.sellist));
                // Cell text is 7 and the date 5 above the chosen font size, in sp, which
                // setTextSize uses by default.
                noteText.setTextSize(fontSize + 7);

                noteDate.setRotation(mViewModel.getNoteDeg(note.sellist));
                noteDate.setTextSize(fontSize + 5);

                ImageView noteNotif = view.findViewById(R.id.cell_alarm);
                if (note.timer == 0) {
                    noteNotif.setVisibility(View.INVISIBLE);
                } else {
                    noteNotif.setVisibility(View.VISIBLE);
                }

                ImageView noteWidget = view.findViewById(R.id.cell_wd);
                // The widget icon shows only for a widget value above 0.
                if (note.widget > 0) {
                    noteWidget.setVisibility(View.VISIBLE);
                } else {
                    noteWidget.setVisibility(View.INVISIBLE);
                }

                // Each attached media item turns on the icon for its type, so several items of one
                // type repeat the same settings; unknown types change nothing.
                if (mViewModel.getMediaIcon()) {
                    ImageView mPhoto = view.findViewById(R.id.media_icon_photo);
                    ImageView mVideo = view.findViewById(R.id.media_icon_video);
                    ImageView mAudio = view.findViewById(R.id.media_icon_audio);
                    ImageView mNote = view.findViewById(R.id.media_icon_doc);
                    for (Media m : mViewModel.getListMediasInNote(note.id)) {
                        switch (m.type) {
                            case MNViewModel.MEDIA_TYPE_PHOTO:
                                mPhoto.setVisibility(View.VISIBLE);
                                mPhoto.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(note.color).colorBase));
                                // mutate gives the icon its own drawable state, so the tint does
                                // not spread to other views that share the same resource.
                                mPhoto.getDrawable().mutate();
                                DrawableCompat.setTint(mPhoto.getDrawable(), mViewModel.getNoteColors(note.color).colorFont);
                                break;
                            case MNViewModel.MEDIA_TYPE_AUDIO:
                                mAudio.setVisibility(View.VISIBLE);
                                mAudio.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(note.color).colorBase));
                                mAudio.getDrawable().mutate();
                                DrawableCompat.setTint(mAudio.getDrawable(), mViewModel.getNoteColors(note.color).colorFont);
                                break;
                            case MNViewModel.MEDIA_TYPE_DOC:
                                mNote.setVisibility(View.VISIBLE);
                                mNote.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(note.color).colorBase));
                                mNote.getDrawable().mutate();
                                DrawableCompat.setTint(mNote.getDrawable(), mViewModel.getNoteColors(note.color).colorFont);
                                break;
                            case MNViewModel.MEDIA_TYPE_VIDEO:
                                mVideo.setVisibility(View.VISIBLE);
                                mVideo.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(note.color).colorBase));
                                mVideo.getDrawable().mutate();
                                DrawableCompat.setTint(mVideo.getDrawable(), mViewModel.getNoteColors(note.color).colorFont);
                                break;
                        }
                    }
                }

                // Each cell is placed at its computed row and column and centred.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.columnSpec = GridLayout.spec(col);
                params.rowSpec = GridLayout.spec(row);
                params.setGravity(Gravity.CENTER);
                tableLayout.addView(view);
                // Sizes the inner cell to a square of noteSize; the grid params are set after
                // addView.
                setNoteSize(frame, noteSize);
                view.setLayoutParams(params);

                mid++;
                if (mid == listNotes.size()) return;
            }
        }
    }

    /**
     * Copies the frame's constraints, fixes cell_cell to mNoteSize by mNoteSize, and applies them
     * back to the frame.
     */
    private void setNoteSize(ConstraintLayout view, int mNoteSize) {
        ConstraintSet set = new ConstraintSet();
        set.clone(view);
        set.constrainHeight(R.id.cell_cell, mNoteSize);
        set.constrainWidth(R.id.cell_cell, mNoteSize);
        set.applyTo(view);
    }

    /**
     * Shows NoteDialog for the note's id, not cancelable by back or outside touch; add_action is
     * passed through as given, and this activity's taps pass false.
     */
    public void noteDialog(Note note, boolean add_action) {
        DialogFragment dialogFragment = new NoteDialog();
        dialogFragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putBoolean("add_action", add_action);
        args.putLong("note_id", note.id);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "note");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The board is saved by id, and onCreate reloads it through getById.
        outState.putBoolean(TEMP_CHECK, mAllBoards.isChecked());
        outState.putLong(TEMP_BOARD_ID, mBoardID);
        outState.putString(TEMP_TEXT, mSearchText.getText().toString());
        outState.putBoolean(TEMP_SELECT, isForSelect);
    }

    @Override
    public void onBackPressed() {
        // In select mode, system back also reports RESULT_CANCELED, like the back button.
        if (isForSelect) setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
