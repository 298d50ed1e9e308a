/*
 * Edits one note in a dialog and writes it back through the activity-scoped MNViewModel. onCreate
 * loads the note by the id in the arguments, or inserts a blank note at once so media can attach
 * to its id, and snapshots the original note and media for later comparison. onCreateView builds
 * the plain-text or checklist editor, the colour and board spinners and the alarm, password, media
 * and menu buttons, and observes live media and widget data. Ok saves through saveNote, cancel
 * either deletes a new note or rolls media back to the snapshot, and delete removes the note or
 * moves it to trash. Picker results come back through onActivityResult, and onSaveInstanceState
 * stores unsaved edits so onCreate can overlay them after recreation.
 */
package monitor.kmv.multinotes;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import monitor.kmv.editlib.EditTextRich;
import monitor.kmv.editlib.FontPanel;
import monitor.kmv.multinotes.alarm.Signal;
import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.ui.main.NoteListItem;
import monitor.kmv.multinotes.media.MNMedia;
import monitor.kmv.multinotes.ui.main.BoardSpinnerAdapter;
import monitor.kmv.multinotes.ui.main.CheckBoxTriStates;
import monitor.kmv.multinotes.ui.main.ColorSpinnerAdapter;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.NoteColor;
import monitor.kmv.multinotes.ui.main.StorageHelper;
import monitor.kmv.multinotes.widget.MNWidget;

public class NoteDialog extends DialogFragment {
    /**
     * Bundle keys under which onSaveInstanceState stores the note's unsaved fields; onCreate reads
     * them back only when the RET_TO flag is present and true in the saved state.
     */
    private static final String TEMP_NOTE_ID = "temp_note_id";
    /**
     * Request codes for setTargetFragment and startActivityForResult, dispatched in
     * onActivityResult.
     */
    public static final int REQUEST_DATE = 1;
    public static final int REQUEST_PASS = 2;
    public static final int REQUEST_FILE = 3;
    private static final String TEMP_BOARD = "temp_board";
    private static final String TEMP_TIME = "temp_time";
    private static final String TEMP_PASS = "temp_pass";
    private static final String TEMP_COLOR = "temp_color";
    private static final String TEMP_TEXT = "temp_text";
    private static final String TEMP_IS_ADD = "temp_is_add";
    private static final String TEMP_IS_LIST = "temp_is_list";
    private static final String TEMP_SELLIST = "temp_sellist";
    private static final String TEMP_TEXT_SPAN = "temp_text_span";
    private static final String TEMP_TITLE_SPAN = "temp_title_span";
    private static final String TEMP_TIMER_TYPE = "temp_timer_type";
    private static final String TEMP_TIMER_VAL = "temp_timer_val";
    /**
     * The snapshot note and media list are saved as Gson JSON strings and parsed back in onCreate,
     * the list through a TypeToken so the elements come back as Media.
     */
    private static final String TEMP_OLD_NOTE = "temp_old_note";
    private static final String TEMP_OLD_MEDIA = "temp_old_media";
    private static final String TEMP_LOCKED = "temp_locked";
    /**
     * Argument keys for DateTimePickerFragment, carrying the current alarm time, period type and
     * period value so the picker opens on the note's present settings.
     */
    public static final String DATE_ALARM = "date_alarm";
    public static final String PERIOD_TYPE_ALARM = "period_type_alarm";
    public static final String PERIOD_VAL_ALARM = "period_val_alarm";
    /**
     * Key of the flag that onSaveInstanceState writes as true every time; onCreate uses it to tell
     * a restored dialog from a fresh open.
     */
    private static final String RET_TO = "111";
    /**
     * Snapshot of the note and its media taken when an existing note is opened. Cancel compares
     * against it, undoMedias rebuilds media from it, and delOldMedia finds removed files with it.
     * Each dialog keeps its own; onCreate assigns them for an existing note on a fresh open, and
     * onSaveInstanceState carries them over recreation.
     */
    private Note oldNote;
    private List<Media> oldMediaList;
    private int mTabNum;
    /**
     * Alarm time as it was when the dialog opened (0 means no alarm). saveNote compares it with
     * mNote.timer to decide whether to stop and restart the Signal, and delete stops the alarm
     * scheduled under this time.
     */
    private long mSaveAlarm;
    private boolean mDeleteAlarm;
    private CheckBox mListCheck;
    /**
     * Set once the observed media count differs from mMsize, so cancel asks for confirmation even
     * when compareNotes returns true.
     */
    private boolean mediaAdded;
    /**
     * Last media count seen by the media observer. It starts at the snapshot size, so the first
     * callback flags a change only if the stored rows already differ from the snapshot.
     */
    private long mMsize;
    /**
     * The note being edited. It is package-private so BoardSelectListener can write its board id.
     * Edits are held here in memory and reach the database through saveNote, the delete and trash
     * paths, or the span fix-up in onCreate.
     */
    Note mNote;
    /**
     * Board list from the observed LiveData, in the same order the spinner adapter shows it, so a
     * spinner position indexes straight into it.
     */
    List<Board> mBoards;
    Board mBoard;
    private TextView mTextDate;
    private TextView mTextDateMod;
    private TextView mTextDateText;
    private TextView mTextDateModText;
    private EditTextRich mTextNote;
    private EditTextRich mTextNoteTitle;
    private ConstraintLayout mConstraint;
    private ConstraintLayout mTopBlock;
    private ConstraintLayout mBottonBlock;
    private LinearLayout mScrollBack;
    private LinearLayout mColorBack;
    private ImageButton mCancelButton;
    private ImageButton mOkButton;
    private ImageButton mDeleteButton;
    private ImageButton mPassButton;
    private ImageButton mMediaButton;
    private ImageButton mMenuButton;
    private ImageButton mSendButton;
    private ConstraintLayout mAlarmButton;
    private TextView mAlarmDate;
    private TextView mAlarmTime;
    private ImageView mAlarmImage;
    private ConstraintLayout mNoteTop;
    private LinearLayout mMediaScroll;
    private LinearLayout mMediaLay;
    private LinearLayout mMain;
    private Spinner mBoardsSpinner;
    private Spinner mColorSpinner;
    private FontPanel mFp;
    private NestedScrollView mNoteScroll;
    private RelativeLayout mLandRelative;
    private ImageView mNoteGD;
    private ImageView mNoteWD;

    private List<NoteColor> mColors;

    /**
     * Title and body of a split note text. onCreateView fills it for protected and list notes, and
     * onActivityResult reads index 1 after the password is accepted, so the split must happen
     * before that result arrives.
     */
    private String[] mTxts = {"",""};

    /**
     * Minimum height of the note scroll area in portrait: one third of the display height, set in
     * setNoteSize.
     */
    private int mControlHeight;
    /**
     * Display density from getDensity, used to turn dp sizes into pixels; e.g. at density 3.0 the
     * 40 dp photo thumbnails are 120 px and the 2 dp spacing is 6 px.
     */
    private float mDensity;
    /**
     * Text size in sp shared by the main editor and every checklist row created by addTextItem.
     */
    private float mEditSize;
    /**
     * True when this dialog inserted the note as new. Cancel, the back path in onCancel and the
     * untouched-close path then delete the row and its files, saveNote gives it a fresh sellist,
     * and the delete button is hidden.
     */
    private boolean mAddAction;

    /**
     * Helper used by the media observer to check whether a media file is still present at its
     * path.
     */
    private StorageHelper mSH;

    private int width;

    private FrameLayout adsLayout;
    private AdView adView;

    /**
     * True when the dialog was opened with from_empty. Each closing path then also finishes the
     * host activity, and banner ads are created, resumed and destroyed only in this mode.
     */
    private boolean isFromEmpty;

    /**
     * The dialog from getDialog, dismissed directly by the button handlers and by a refused
     * password.
     */
    private Dialog d;

    private MNViewModel mViewModel;

    /**
     * True when onCreate restored from saved state; it skips the fresh load, the snapshot copy and
     * the password prompt.
     */
    private boolean retTo;
    /** True while a protected note's body is hidden until the password is given. */
    private boolean mLocked;

    private Date mDate;

    /**
     * Loads or creates the note before any view exists. A restored instance re-reads the note by
     * its saved id and overlays the unsaved fields; a fresh one takes the id from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity see the same view model,
        // including the checklist item list this dialog fills.
        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
        mSH = new StorageHelper(requireActivity());

        if (savedInstanceState != null) {
            retTo = savedInstanceState.getBoolean(RET_TO, false);
            mLocked = savedInstanceState.getBoolean(TEMP_LOCKED, false);
            if (retTo) {
                long id = savedInstanceState.getLong(TEMP_NOTE_ID);
                // The stored row is re-read and then overwritten field by field from the bundle,
                // so unsaved edits win over the stored values. mSaveAlarm takes the stored timer
                // before the overlay, so saveNote can still tell whether the alarm was changed.
                mNote = mViewModel.getNoteById(id);
                mSaveAlarm = mNote.timer;
                mAddAction = savedInstanceState.getBoolean(TEMP_IS_ADD, false);

                mNote.boardid = savedInstanceState.getLong(TEMP_BOARD);
                mNote.timer = savedInstanceState.getLong(TEMP_TIME);
                mNote.pass = savedInstanceState.getBoolean(TEMP_PASS);
                mNote.color = savedInstanceState.getInt(TEMP_COLOR);
                mNote.notetxt = savedInstanceState.getString(TEMP_TEXT);
                mNote.sellist = savedInstanceState.getInt(TEMP_SELLIST);
                // Span strings and timer settings fall back to the stored values when their keys
                // are absent.
                mNote.text_span = savedInstanceState.getString(TEMP_TEXT_SPAN, mNote.text_span);
                mNote.title_span = savedInstanceState.getString(TEMP_TITLE_SPAN, mNote.title_span);
                mNote.timer_type = savedInstanceState.getInt(TEMP_TIMER_TYPE, mNote.timer_type);
                mNote.timer_val = savedInstanceState.getInt(TEMP_TIMER_VAL, mNote.timer_val);
                // Gson returns null for a missing or "null" string, in which case delOldMedia,
                // undoMedias, checkMedia and getOldMedia skip their snapshot loops.
                oldNote = new Gson().fromJson(savedInstanceState.getString(TEMP_OLD_NOTE), Note.class);
                oldMediaList = new Gson().fromJson(savedInstanceState.getString(TEMP_OLD_MEDIA), new TypeToken<List<Media>>(){}.getType());
                mNote.type = savedInstanceState.getInt(TEMP_IS_LIST, 0);
                mBoard = mViewModel.getById(mNote.boardid);
                isFromEmpty = savedInstanceState.getBoolean("from_empty", false);
            }
        }

        // Arguments are read on restore as well, so add_action and from_empty from them replace
        // the saved values. Without arguments the dialog dismisses itself.
        Bundle bundle = this.getArguments();
        long noteId = 0;
        if (bundle != null) {
            mAddAction = bundle.getBoolean("add_action", false);
            mTabNum = bundle.getInt("tab_num", 0);
            noteId = bundle.getLong("note_id");
            isFromEmpty = bundle.getBoolean("from_empty", false);
        } else {
            dismiss();
        }

        setStyle(STYLE_NO_TITLE, 0);

        if (!retTo) {
            // When getNoteById returns null for this id, the else branch creates and inserts a new
            // note instead.
            mNote = mViewModel.getNoteById(noteId);
            if (mNote != null) {
                mSaveAlarm = mNote.timer;
                // A field-by-field copy into a separate object, so later edits to mNote leave the
                // snapshot that cancel compares against unchanged.
                oldNote = new Note();
                oldNote.timer = mNote.timer;
                oldNote.notetxt = mNote.notetxt;
                oldNote.color = mNote.color;
                oldNote.boardid = mNote.boardid;
                oldNote.pass = mNote.pass;
                oldNote.status = mNote.status;
                oldNote.id = mNote.id;
                oldNote.numord = mNote.numord;
                oldNote.widget = mNote.widget;
                oldNote.timer_val = mNote.timer_val;
                oldNote.timer_type = mNote.timer_type;
                // Null spans become empty strings and are written back at once, so the snapshot
                // copied just below and the later comparison both see empty strings rather than
                // null.
                if (mNote.title_span == null) {
                    mNote.title_span = "";
                    mViewModel.update(mNote);
                }
                if (mNote.text_span == null) {
                    mNote.text_span = "";
                    mViewModel.update(mNote);
                }
                oldNote.text_span = mNote.text_span;
                oldNote.title_span = mNote.title_span;

                // Media rows as they were on opening; used to roll back on cancel and to find
                // removed files on save and delete.
                oldMediaList = mViewModel.getListMediasInNote(oldNote.id);
            } else {
                // The new note is inserted straight away so its id exists for media attached while
                // editing; the cancel paths and onCancel delete it again if it is not kept.
                mAddAction = true;
                mNote = new Note();
                mNote.boardid = 0;
                mNote.color = mViewModel.getColorDefault();
                mNote.date = new Date().getTime();
                mNote.timer = 0;

                // widget -1 means no widget, and timer_type -1 selects the one-off alarm icon in
                // setAlarm.
                mNote.widget = -1;
                mNote.timer_val = 1;
                mNote.timer_type = -1;

                mNote.title_span = "";
                mNote.text_span = "";


                // Placed after the notes counted on board 0; e.g. with 5 notes counted the new
                // note gets numord 6.
                int noteQuont = mViewModel.getNoteCount(0);
                mNote.numord = noteQuont + 1;
                mNote.id = mViewModel.insert(mNote);
            }

            // Falls back to the board with numord 1 when the note's board id matches no board.
            mBoard = mViewModel.getById(mNote.boardid);
            if (mBoard == null) {
                mBoard = mViewModel.getByNumOrd(1);
            }
        }

        // The password prompt is started only on a fresh open. After recreation no new prompt is
        // started here; mLocked tells onCreateView whether the body was still hidden.
        if (mNote.pass && !retTo) {
            DialogFragment passDial = new PassDialog();
            passDial.setTargetFragment(NoteDialog.this, REQUEST_PASS);
            passDial.show(getParentFragmentManager(), "pass");
        }

        // Colour list for the colour spinner; the note's colour value is used as a position in it.
        mColors = mViewModel.getColorList(false);

    }

    /**
     * Builds the whole editor around mNote, which onCreate must already have set. Listeners write
     * edits into mNote in memory; nothing reaches the database until ok, delete, copy, the widget
     * action or the trash path.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        d = getDialog();

        // Transparent window background with a light dim, so the note's own coloured background
        // forms the visible dialog.
        Objects.requireNonNull(d.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        d.getWindow().setDimAmount(0.2f);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View rootView = inflater.inflate(R.layout.note_dialog, container, false);
        // Outside taps do not cancel, so a new note is only dropped through the cancel button or a
        // back press, both of which delete it.
        d.setCanceledOnTouchOutside(false);


        // mDensity must be set before the media observer sizes its buttons.
        getDensity();
        // Keeps the keyboard hidden on open and resizes the window when it appears; a new note
        // opens the keyboard itself through the simulated tap at the end.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // инициализация всех элементов диалоговго окна
        mScrollBack = rootView.findViewById(R.id.note_conteiner);
        mTextDate = rootView.findViewById(R.id.note_date);
        mTextDateMod = rootView.findViewById(R.id.note_date_mod);

        // Skeleton for a numeric date with 24-hour time ("kk" runs 1 to 24);
        // getBestDateTimePattern reorders and punctuates the fields for the first configured
        // locale.
        String skeleton = "MMddyykkmm";

        String pattern = DateFormat.getBestDateTimePattern(getResources().getConfiguration().getLocales().get(0), skeleton);

        mTextDate.setText(DateFormat.format(pattern, mNote.date));
        mTextDateMod.setText(DateFormat.format(pattern, mNote.datemod));

        mTextDateText = rootView.findViewById(R.id.note_date_text);
        mTextDateModText = rootView.findViewById(R.id.note_date_mod_text);
        // For a trashed note the modification date is labelled as the deletion date.
        if (mNote.status == MNViewModel.NOTE_STATUS_TRASH) {
            mTextDateModText.setText(R.string.date_deleted_text);
        }
        mNoteGD = rootView.findViewById(R.id.note_gd);
        mNoteWD = rootView.findViewById(R.id.note_wd);
        mAlarmDate = rootView.findViewById(R.id.alarm_date);
        mAlarmTime = rootView.findViewById(R.id.alarm_time);
        mTextNote = rootView.findViewById(R.id.text_note);
        // Editor font size as the Appearance preview shows it: base size plus the stored value, 4 being the base
        mEditSize = mTextNote.getTextSize() / getResources().getDisplayMetrics().scaledDensity + mViewModel.getFontEditSize() - 4;
        mTextNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, mEditSize);
        mTextNoteTitle = rootView.findViewById(R.id.text_note_title);
        mNoteTop = rootView.findViewById(R.id.note_top);
        mBottonBlock = rootView.findViewById(R.id.bottom_block);
        mColorBack = rootView.findViewById(R.id.note_background);
        mColorSpinner = rootView.findViewById(R.id.color_spinner);
        mListCheck = rootView.findViewById(R.id.list_check);
        mMediaLay = rootView.findViewById(R.id.media_layout);
        mMain = rootView.findViewById(R.id.main_note);
        mFp = rootView.findViewById(R.id.fontPanel);
        mAlarmImage = rootView.findViewById(R.id.alarmimageView);

        // Both editors share one font panel bound to the view lifecycle.
        mTextNote.setPanel (getViewLifecycleOwner(), mFp);
        mTextNoteTitle.setPanel(getViewLifecycleOwner(), mFp);

        // type 1 marks a checklist note and 0 a plain text note throughout this class.
        mListCheck.setChecked(mNote.type == 1);
        mNoteScroll = rootView.findViewById(R.id.note_scroll_layout);

        // Trashed notes are read-only here: no formatting panel and no list toggle.
        if (mNote.status == MNViewModel.NOTE_STATUS_TRASH) {
            mFp.setVisibility(View.GONE);
            mListCheck.setVisibility(View.GONE);
        }

        mLandRelative = rootView.findViewById(R.id.land_relative);
        mConstraint = rootView.findViewById(R.id.note_scroll);
        mTopBlock = rootView.findViewById(R.id.top_block);

        if (mViewModel.isGDSync() && mNote.gdid != null && !mNote.gdid.isEmpty()) {
            mNoteGD.setVisibility(View.VISIBLE);
        }

        // A positive widget id shows the widget icon; the widget observer below corrects it later.
        if (mNote.widget > 0) {
            mNoteWD.setVisibility(View.VISIBLE);
        }



        ArrayAdapter<NoteColor> colorAdapter = new ColorSpinnerAdapter(
                requireActivity(), R.layout.color_spinner, mColors);

        colorAdapter.setDropDownViewResource(R.layout.list_item_color);
        mColorSpinner.setAdapter(colorAdapter);

        // The colour value doubles as the spinner position, so mColors must be in colour-index
        // order.
        mColorSpinner.setSelection(mNote.color);
        mColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each pick is stored as the default colour, which onCreate gives to the next new
                // note.
                mNote.color = position;
                setColor(mNote.color);
                mViewModel.setColorDefault(mNote.color);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Toggles between plain text and checklist. Switching to a list is immediate; switching
        // back asks first, because the item states are flattened into text.
        mListCheck.setOnClickListener(
                v -> {
                    // The first line of the current text becomes the title and the rest goes to
                    // createCheckList; e.g. "Shop\nmilk\nbread" gives the title "Shop" and
                    // "milk\nbread" as items. With no newline the title is left as it was and the
                    // whole text becomes items.
                    if (((CheckBox) v).isChecked()) {
                        mNote.type = 1;
                        mTextNoteTitle.setVisibility(View.VISIBLE);
                        mTextNoteTitle.setHint(R.string.hint_list_tile_text);
                        mNote.notetxt = mTextNote.getText().toString();
                        mFp.setVisibility(View.GONE);
                        mTxts = mNote.notetxt.split("\n", 2);
                        if (mTxts.length > 1) {
                            mTextNoteTitle.setText(mTxts[0]);
                            mNote.notetxt = mTxts[1];
                        }
                        // A new random sellist is drawn from the list pool, and the spans are
                        // cleared because list rows hold plain text.
                        mNote.sellist = mViewModel.getRndNoteList();
                        mNote.title_span = "";
                        mNote.text_span = "";
                        setColor(mNote.color);

                        createCheckList(true);

                    } else {
                        // 'no' re-checks the box and keeps the list, so the note stays type 1.
                        final MNDialog noDialog = new MNDialog(getContext());
                        noDialog.setMessage(R.string.warn_change_list);
                        noDialog.setPositiveButton(
                                "yes",
                                v1 -> {
                                    mNote.type = 0;
                                    setColor(mNote.color);
                                    String text = String.valueOf(mTextNoteTitle.getText());
                                    // Flattened text is the title, a newline, then the items as
                                    // rendered by NoteListToString with its flag set to true.
                                    mNote.notetxt = text + "\n" + mViewModel.NoteListToString(mViewModel.getNoteList(), true);

                                    noDialog.dismiss();

                                    mTextNote.setVisibility(View.VISIBLE);

                                    mTextNoteTitle.setVisibility(View.GONE);

                                    mFp.setVisibility(View.VISIBLE);
                                    mTextNote.setText(mNote.notetxt);
                                    mViewModel.clearNoteList();

                                    // The container is emptied of item rows and refilled with just
                                    // the title and editor, restoring the plain-text layout.
                                    mScrollBack.removeAllViews();
                                    mScrollBack.addView(mTextNoteTitle);
                                    mScrollBack.addView(mTextNote);

                                    mNote.sellist = mViewModel.getRndNote();
                                }
                        );
                        noDialog.setNegativeButton(
                                "no",
                                v1 -> {
                                    mListCheck.setChecked(true);
                                    mNote.type = 1;
                                    noDialog.dismiss();
                                }

                        );
                        noDialog.show();
                    }
                    // Runs for both directions, before the confirmation dialog has been answered.
                    mViewModel.setColorDefault(mNote.color);

                }
        );

        mBoardsSpinner = rootView.findViewById(R.id.board_spinner);


        // Rebuilt on every board list change. The selection assumes numord values start at 1 with
        // no gaps, so numord 3 sits at position 2. The listener is set after the selection, and
        // BoardSelectListener keeps mBoard and mNote.boardid in step from then on.
        mViewModel.getBoards().observe(getViewLifecycleOwner(), boards -> {
            mBoards = boards;
            ArrayAdapter<Board> boardAdapter = new BoardSpinnerAdapter(
                    requireActivity(), R.layout.board_spinner, mBoards);

            boardAdapter.setDropDownViewResource(R.layout.list_item_board);
            mBoardsSpinner.setAdapter(boardAdapter);

            if (mBoard != null) {

                mBoardsSpinner.setSelection(mBoard.numord - 1);
            }
            mBoardsSpinner.setOnItemSelectedListener(new BoardSelectListener(NoteDialog.this));

        });
        mMediaScroll = rootView.findViewById(R.id.media_scroll);

        // Protected note, stored as "title|body". Only the title and no media are shown until the
        // password is accepted. After recreation the body and media are shown straight away,
        // unless the password prompt was still open.
        if (mNote.pass) {
            mMediaScroll.setVisibility(View.INVISIBLE);
            // Split on the first '|' only, so later '|' characters stay in the body; e.g.
            // "Title|a|b" gives "Title" and "a|b". Until the password is accepted only index 0 is
            // shown.
            mTxts = mNote.notetxt.split("\\|", 2);
            mTextNoteTitle.setText(mTxts[0]);
            mTextNoteTitle.setSpan(mNote.title_span);

            if (retTo && !mLocked) {
                mMediaScroll.setVisibility(View.VISIBLE);

                if (mNote.type == 1) {
                    mNote.notetxt = mTxts[1];
                    createCheckList(false);
                } else {
                    mTextNote.setText(mTxts[1]);
                    mTextNote.setSpan(mNote.text_span);
                }
            }

        } else {
            // A list note is stored as "title|items". Without a '|' the whole text is treated as
            // items and the title stays empty.
            if (mNote.type == 1) {
                mTxts = mNote.notetxt.split("\\|", 2);
                if (mTxts.length > 1) {
                    mTextNoteTitle.setText(mTxts[0]);
                    mNote.notetxt = mTxts[1];
                }

                mTextNoteTitle.setVisibility(View.VISIBLE);
                mFp.setVisibility(View.GONE);

                mTextNoteTitle.setHint(R.string.hint_list_tile_text);
                createCheckList(false);
            } else {
                mTextNote.setText(mNote.notetxt);
                mTextNote.setSpan(mNote.text_span);
            }
        }

        mCancelButton = rootView.findViewById(R.id.note_button_cancel);

        // Cancel decides between closing quietly and asking. An untouched new note is still
        // deleted, so it leaves no empty row behind.
        mCancelButton.setOnClickListener(
                v -> {
                    // Copies the editors into mNote first, so the comparison sees the current
                    // text.
                    textFormToSave(false);

                    // Closes without asking when compareNotes returns true for the note and media
                    // and no media count change was seen.
                    if (mViewModel.compareNotes(oldNote, mNote, oldMediaList) && !mediaAdded) {
                        if (mAddAction) {
                            mViewModel.delFiles(mNote.id, false);
                            mViewModel.delete(mNote);
                        }
                        d.dismiss();
                        if (isFromEmpty) {
                            requireActivity().finish();
                        }
                    } else {
                        final MNDialog noDialog = new MNDialog(getContext());
                        noDialog.setMessage(R.string.warn_cancel_note);
                        noDialog.setPositiveButton(
                                "yes",
                                v1 -> {
                                    // Confirmed discard: a new note is deleted with its files; an
                                    // existing one has its media rebuilt from the snapshot by
                                    // undoMedias, while its text edits were only ever held in
                                    // mNote.
                                    if (mAddAction) {
                                        mViewModel.delFiles(mNote.id, false);
                                        mViewModel.delete(mNote);
                                    } else {
                                        undoMedias(mNote);
                                    }
                                    noDialog.dismiss();
                                    d.dismiss();
                                    if (isFromEmpty) {
                                        requireActivity().finish();
                                    }
                                }
                        );
                        noDialog.setNegativeButton(
                                "no",
                                v1 -> {
                                    noDialog.dismiss();
                                }

                        );
                        noDialog.show();
                    }
                }
        );

        mOkButton = rootView.findViewById(R.id.note_button_ok);

        // In trash the ok button becomes a restore button.
        if (mNote.status == MNViewModel.NOTE_STATUS_TRASH) {
            mOkButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.restore));
        }
        mOkButton.setOnClickListener(
                v -> {
                    // A trashed note is restored rather than saved, and only while it still has a
                    // board: a non-null mBoard and a nonzero board id. Otherwise a warning is
                    // shown and nothing changes.
                    if (mNote.status == MNViewModel.NOTE_STATUS_TRASH) {
                        if (mBoard != null && mNote.boardid != 0) {
                            final MNDialog noDialog = new MNDialog(requireActivity());
                            noDialog.setMessage(R.string.warn_restore_note);
                            noDialog.setPositiveButton(
                                    "yes",
                                    v12 -> {
                                        mNote.status = MNViewModel.NOTE_STATUS_BASE;
                                        saveNote();

                                        noDialog.dismiss();
                                        d.dismiss();
                                        if (isFromEmpty) {
                                            requireActivity().finish();
                                        }
                                    }
                            );
                            noDialog.setNegativeButton(
                                    "no",
                                    v16 -> noDialog.dismiss()

                            );
                            noDialog.show();

                        } else {
                            final MNDialog noDialog = new MNDialog(requireActivity());
                            noDialog.setMessage(R.string.warn_no_board);
                            noDialog.setPositiveButton(
                                    "yes",
                                    v13 -> noDialog.dismiss()
                            );
                            noDialog.show();
                        }
                    } else {
                        // Normal save. When the widget id is not negative, an update broadcast
                        // tells MNWidget to redraw that widget.
                        saveNote();
                        d.dismiss();
                        if (mNote.widget >= 0) {
                            Intent intent = new Intent(requireContext(), MNWidget.class);
                            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mNote.widget);
                            requireContext().sendBroadcast(intent);
                        }
                        if (isFromEmpty) {
                            requireActivity().finish();
                        }
                    }

                }
        );

        mDeleteButton = rootView.findViewById(R.id.note_button_delete);

        if (mAddAction) {
            mDeleteButton.setVisibility(View.INVISIBLE);
        }

        // Delete asks first; the warning text depends on whether the note has a widget or is
        // already in trash.
        mDeleteButton.setOnClickListener(
                v -> {
                    final MNDialog noDialog = new MNDialog(requireActivity());
                    if (mNote.widget > 0) {
                        noDialog.setMessage(R.string.warn_del_widget);
                    } else {
                        if (mNote.status == MNViewModel.NOTE_STATUS_TRASH) {
                            noDialog.setMessage(R.string.warn_del_note1);
                        } else {
                            noDialog.setMessage(R.string.warn_del_note);
                        }
                    }
                    noDialog.setPositiveButton(
                            "yes",
                            v1 -> {

                                // The board id and widget are read before the trash branch resets
                                // widget to -1, so the reorder and the widget refresh below still
                                // use the original values.
                                long bindex = mNote.boardid;
                                int widget = mNote.widget;
                                // Stops the alarm scheduled when the dialog opened. mSaveAlarm is
                                // used rather than mNote.timer, since a time changed in the picker
                                // but not saved was never scheduled.
                                if (mSaveAlarm != 0) {
                                    Signal signal = new Signal(requireContext(), mSaveAlarm, mNote.id);
                                    signal.Stop();
                                }
                                // Deletes the files of media removed during this edit before the
                                // note itself goes.
                                delOldMedia();

                                // Hard delete when the trash period is 0 or the note is already in
                                // trash; otherwise the note moves to trash with its current text,
                                // no widget and no alarm.
                                if (mViewModel.getTrashTime() == 0 || mNote.status == MNViewModel.NOTE_STATUS_TRASH) {
                                    mViewModel.delFiles(mNote.id, false);
                                    mViewModel.delete(mNote);
                                } else {
                                    textFormToSave(false);
                                    mNote.status = MNViewModel.NOTE_STATUS_TRASH;
                                    mNote.widget = -1;
                                    mNote.timer = 0;
                                    mNote.timer_val = 1;
                                    mNote.timer_type = -1;
                                    mViewModel.update(mNote);
                                }
                                // True only after a hard delete of a note that was not in trash;
                                // the board's remaining notes are then renumbered.
                                if (mNote.status == MNViewModel.NOTE_STATUS_BASE) {
                                    mViewModel.reorderNotes(bindex, null);
                                }
                                if (widget >= 0) {
                                    Intent intent = new Intent(requireContext(), MNWidget.class);
                                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
                                    requireContext().sendBroadcast(intent);
                                }

                                noDialog.dismiss();
                                d.dismiss();
                                if (isFromEmpty) {
                                    requireActivity().finish();
                                }
                            }
                    );
                    noDialog.setNegativeButton(
                            "no",
                            v12 -> {
                                noDialog.dismiss();
                            }

                    );
                    noDialog.show();

                }
        );

        mAlarmButton = rootView.findViewById(R.id.alarm_note);
        if (mNote.status == MNViewModel.NOTE_STATUS_TRASH) {
            mAlarmButton.setVisibility(View.GONE);
        }

        // Called only after mAlarmButton is found, because setAlarm tints its background.
        setAlarm(mNote.timer);

        mAlarmButton.setOnClickListener(
                v -> {
                    // The picker gets the current time and period and answers through
                    // onActivityResult with REQUEST_DATE; nothing is scheduled until saveNote.
                    DialogFragment dateDial = new DateTimePickerFragment();
                    dateDial.setTargetFragment(NoteDialog.this, REQUEST_DATE);
                    Bundle args = new Bundle();
                    args.putLong(DATE_ALARM, mNote.timer);
                    args.putInt(PERIOD_TYPE_ALARM, mNote.timer_type);
                    args.putInt(PERIOD_VAL_ALARM, mNote.timer_val);
                    dateDial.setArguments(args);
                    dateDial.show(getParentFragmentManager(), "date");

                }
        );

        mPassButton = rootView.findViewById(R.id.pass_note);
        if (mNote.status == MNViewModel.NOTE_STATUS_TRASH) {
            mPassButton.setVisibility(View.GONE);
        }

        // The password toggle is hidden unless a password has been set up.
        if (!mViewModel.isPassSet()) mPassButton.setVisibility(View.GONE);
        mPassButton.setOnClickListener(
                v -> {
                    final MNDialog noDialog = new MNDialog(requireActivity());
                    if (mNote.pass) {
                        noDialog.setMessage(R.string.cancel_pass_warn);
                    } else {
                        noDialog.setMessage(R.string.set_pass_warn);
                    }
                    noDialog.setPositiveButton(
                            "ok",
                            v12 -> {
                                noDialog.dismiss();
                                // Flips the flag in memory only. setPassInterface then shows the
                                // title or merges it into the body, and textFormToSave joins
                                // "title|body" when the note is saved.
                                mNote.pass = !mNote.pass;
                                setPassInterface();
                            }
                    );
                    noDialog.setNegativeButton(
                            "cancel",
                            v13 -> {
                                noDialog.dismiss();
                            }

                    );
                    noDialog.show();
                }
        );

        mMediaButton = rootView.findViewById(R.id.note_button_media);
        if (mNote.status == MNViewModel.NOTE_STATUS_TRASH) {
            mMediaButton.setVisibility(View.GONE);
        }

        mMediaButton.setOnClickListener(
                this::popupMediaMenu
        );

        mMenuButton = rootView.findViewById(R.id.menu_note);
        if (mNote.status == MNViewModel.NOTE_STATUS_TRASH) {
            mMenuButton.setVisibility(View.GONE);
        }

        mMenuButton.setOnClickListener(
                this::popupMenu
        );

        // A null widget id becomes -1. checkWidget keeps the id only while the launcher still has
        // a widget with it, so a removed widget reads as -1 and the icon hides.
        mViewModel.getNoteWidget(mNote.id).observe(getViewLifecycleOwner(), integer -> {
            if (integer == null) {
                integer = -1;
            }
            mNote.widget = checkWidget(integer);
            if (mNote.widget > 0) {
                mNoteWD.setVisibility(View.VISIBLE);
            } else {
                mNoteWD.setVisibility(View.GONE);
            }

        });

        LiveData<List<Media>> mediasLD = mViewModel.getMediasInNote(mNote.id);
        // Starts the count at the snapshot size, so media already in the note is not mistaken for
        // an addition.
        if (oldMediaList != null) mMsize = oldMediaList.size();
        mediasLD.observe(
                getViewLifecycleOwner(), mediasInNote -> {
                    // Any count change after that sets mediaAdded, which keeps cancel from closing
                    // silently.
                    if (mMsize != mediasInNote.size()) {
                        mMsize = mediasInNote.size();
                        mediaAdded = true;
                    }
                    // The media strip is rebuilt from scratch on each emission, one button per
                    // item in list order.
                    mMediaScroll.removeAllViews();
                    for (Media m : mediasInNote) {
                        boolean fe;
                        // Coordinates have no file and skip the check. For the other types a
                        // missing file gets the 'file removed' icon and a NoFileDialog handler
                        // carrying the media id.
                        if (m.type != MNViewModel.MEDIA_TYPE_COORD) {
                            fe = mSH.checkFileEnable(m.path);
                        } else {
                            fe = false;
                        }

                        switch (m.type) {
                            case MNViewModel.MEDIA_TYPE_PHOTO:
                                MNMedia mnPhoto = new MNMedia(requireContext(), m);
                                LinearLayout.LayoutParams lpMarkerPhoto = new LinearLayout.LayoutParams(
                                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                lpMarkerPhoto.gravity = Gravity.CENTER;

                                // 2 dp spacing goes above and below each button in landscape and
                                // to its left and right in portrait.
                                if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
                                    lpMarkerPhoto.topMargin = (int) (mDensity * 2);
                                    lpMarkerPhoto.bottomMargin = (int) (mDensity * 2);
                                } else {
                                    lpMarkerPhoto.leftMargin = (int) (mDensity * 2);
                                    lpMarkerPhoto.rightMargin = (int) (mDensity * 2);
                                }

                                ImageButton but = new ImageButton(requireContext());
                                but.setLayoutParams(lpMarkerPhoto);

                                if (fe) {
                                    final String path = m.path;
                                    // Thumbnail scaled to 40 by 40 dp, e.g. 120 by 120 px at
                                    // density 3.0.
                                    Bitmap lBM = mnPhoto.setPicSize(path, (int) (40 * mDensity), (int) (40 * mDensity));

                                    but.setImageBitmap(lBM);
                                    but.setOnClickListener(
                                            v -> {
                                                // The viewer receives the ids of the snapshot's
                                                // photos and videos from getOldMedia.
                                                mnPhoto.showPhotoVideo(getOldMedia());
                                            }
                                    );
                                } else {
                                    but.setImageResource(R.drawable.ic_file_remove_outline);
                                    but.setOnClickListener(
                                            v -> {
                                                DialogFragment errDial = new NoFileDialog();
                                                Bundle args = new Bundle();

                                                args.putLong("media_id", m.id);
                                                errDial.setArguments(args);
                                                errDial.show(getParentFragmentManager(), null);
                                            }
                                    );
                                }

                                but.setBackgroundResource(R.drawable.fab_back);
                                mMediaScroll.addView(but);
                                break;
                            case MNViewModel.MEDIA_TYPE_AUDIO:
                                MNMedia mnVoice = new MNMedia(getContext(), m);

                                LinearLayout.LayoutParams lpMarkerVoice = new LinearLayout.LayoutParams(
                                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                lpMarkerVoice.gravity = Gravity.CENTER;

                                ImageButton voiceBut = new ImageButton(getContext());
                                voiceBut.setLayoutParams(lpMarkerVoice);
                                if (fe) {
                                    voiceBut.setImageResource(R.drawable.voice_but);
                                    // showAudio is told, through checkMedia, whether this
                                    // recording's path was already in the note when the dialog
                                    // opened.
                                    voiceBut.setOnClickListener(
                                            v -> mnVoice.showAudio(NoteDialog.this, checkMedia(m))
                                    );
                                } else {
                                    voiceBut.setImageResource(R.drawable.ic_file_remove_outline);
                                    voiceBut.setOnClickListener(
                                            v -> {
                                                DialogFragment errDial = new NoFileDialog();
                                                Bundle args = new Bundle();

                                                args.putLong("media_id", m.id);
                                                errDial.setArguments(args);
                                                errDial.show(getParentFragmentManager(), null);
                                            }
                                    );
                                }
                                voiceBut.setBackgroundResource(R.drawable.fab_back);

                                mMediaScroll.addView(voiceBut);
                                break;
                            case MNViewModel.MEDIA_TYPE_DOC:
                                // A document with a null or empty path gets no button at all.
                                if (m.path != null && m.path.length() != 0) {
                                    LinearLayout.LayoutParams lpMarkerDoc = new LinearLayout.LayoutParams(
                                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                                            ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                    lpMarkerDoc.gravity = Gravity.CENTER;

                                    ImageButton docBut = new ImageButton(getContext());
                                    docBut.setLayoutParams(lpMarkerDoc);

                                    docBut.setMaxHeight((int) (50 * mDensity));
                                    docBut.setMaxWidth((int) (50 * mDensity));

                                    if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
                                        docBut.setPaddingRelative(0, (int) (mDensity * 2), 0, (int) (mDensity * 2));
                                    } else {
                                        docBut.setPaddingRelative( (int) (mDensity * 2), 0, (int) (mDensity * 2), 0);
                                    }

                                    if (fe) {
                                        // Icon of an app able to open the file, or the generic
                                        // document icon when getAppIcon finds none.
                                        Drawable icon = getAppIcon(m.path);
                                        if (icon != null) {
                                            docBut.setImageDrawable(icon);
                                        } else {
                                            docBut.setImageResource(R.drawable.ic_file_document_outline);
                                        }
                                        docBut.setOnClickListener(
                                                v -> {
                                                    DialogFragment docDial = new DocDialog();
                                                    Bundle args = new Bundle();

                                                    args.putLong("media_id", m.id);
                                                    docDial.setArguments(args);
                                                    docDial.show(getParentFragmentManager(), null);
                                                }
                                        );
                                    } else {
                                        docBut.setImageResource(R.drawable.ic_file_remove_outline);
                                        docBut.setOnClickListener(
                                                v -> {
                                                    DialogFragment errDial = new NoFileDialog();
                                                    Bundle args = new Bundle();

                                                    args.putLong("media_id", m.id);
                                                    errDial.setArguments(args);
                                                    errDial.show(getParentFragmentManager(), null);
                                                }
                                        );
                                    }
                                    docBut.setAdjustViewBounds(true);
                                    docBut.setBackgroundResource(R.drawable.fab_back);

                                    mMediaScroll.addView(docBut);
                                }
                                break;
                            case MNViewModel.MEDIA_TYPE_VIDEO:
                                MNMedia mnVideo = new MNMedia(requireContext(), m);
                                LinearLayout.LayoutParams lpMarkerVideo = new LinearLayout.LayoutParams(
                                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                lpMarkerVideo.gravity = Gravity.CENTER;

                                ImageButton videoBut = new ImageButton(getContext());
                                videoBut.setLayoutParams(lpMarkerVideo);
                                videoBut.setMaxHeight((int) (50 * mDensity));
                                videoBut.setMaxWidth((int) (50 * mDensity));

                                if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
                                    videoBut.setPaddingRelative(0, (int) (mDensity * 2), 0, (int) (mDensity * 2));
                                } else {
                                    videoBut.setPaddingRelative( (int) (mDensity * 2), 0, (int) (mDensity * 2), 0);
                                }

                                if (fe) {
                                    // Video thumbnails use the platform's MICRO_KIND size, capped
                                    // at 50 dp by the max width and height above.
                                    videoBut.setImageBitmap( ThumbnailUtils.createVideoThumbnail(m.path,MediaStore.Images.Thumbnails.MICRO_KIND));

                                    videoBut.setOnClickListener(
                                            v -> {
                                                mnVideo.showPhotoVideo(getOldMedia());
                                            }
                                    );
                                } else {
                                    videoBut.setImageResource(R.drawable.ic_file_remove_outline);
                                    videoBut.setOnClickListener(
                                            v -> {
                                                DialogFragment errDial = new NoFileDialog();
                                                Bundle args = new Bundle();

                                                args.putLong("media_id", m.id);
                                                errDial.setArguments(args);
                                                errDial.show(getParentFragmentManager(), null);
                                            }
                                    );
                                }

                                videoBut.setAdjustViewBounds(true);
                                videoBut.setBackgroundResource(R.drawable.fab_back);
                                mMediaScroll.addView(videoBut);
                                break;
                            // Coordinate buttons are shown without any file check and open the
                            // location through showCoord.
                            case MNViewModel.MEDIA_TYPE_COORD:
                                MNMedia mnGeo = new MNMedia(requireContext(), m);
                                LinearLayout.LayoutParams lpMarkerGeo = new LinearLayout.LayoutParams(
                                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                lpMarkerGeo.gravity = Gravity.CENTER;

                                ImageButton geoBut = new ImageButton(requireContext());
                                geoBut.setLayoutParams(lpMarkerGeo);
                                geoBut.setImageResource(R.drawable.locate_button);
                                geoBut.setBackgroundResource(R.drawable.fab_back);

                                mMediaScroll.addView(geoBut);
                                geoBut.setOnClickListener(view -> mnGeo.showCoord(NoteDialog.this));
                                break;
                            // Any other media type ends the observer with an exception rather than
                            // being skipped.
                            default:
                                throw new IllegalStateException("Unexpected value: " + m.type);
                        }


                    }
                });

        // Run after every view is bound, since both tint buttons and texts found above.
        setPassInterface();
        setColor(mNote.color);
        // A new note launched from a shortcut starts recording audio, or taking a photo or video,
        // right away, according to the EXT_ADD_NOTE argument.
        if (mAddAction) {

            Bundle extra = getArguments();
            if (extra != null) {
                String BINTENT = extra.getString("monitor.kmv.multinotes.EXT_ADD_NOTE", null);

                if (BINTENT != null){
                    switch (BINTENT) {
                        case "monitor.kmv.multinotes.ACTION.ADD_NOTE_AUDIO":
                            MNMedia newAudio = new MNMedia(requireContext(), mNote.id);
                            newAudio.addAudio(NoteDialog.this);
                            break;
                        case "monitor.kmv.multinotes.ACTION.ADD_NOTE_PHOTO": {
                            MNMedia newPhoto = new MNMedia(requireContext(), mNote.id);
                            newPhoto.addMedia(MNViewModel.MEDIA_TYPE_PHOTO);
                            break;
                        }
                        case "monitor.kmv.multinotes.ACTION.ADD_NOTE_VIDEO": {
                            MNMedia newVideo = new MNMedia(requireContext(), mNote.id);
                            newVideo.addMedia(MNViewModel.MEDIA_TYPE_VIDEO);
                            break;
                        }
                    }
                }
            }

        }

        // Only for a new note. The tap is posted 200 ms later, after this method has returned the
        // view, and is sent as a down and an up at (0,0) on the editor.
        if (mAddAction) {
            // simulated tap on the note text to focus it and bring up the keyboard
            new Handler().postDelayed(
                    () -> {

                        MotionEvent dD = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                                0, 0, 0);
                        mTextNote.dispatchTouchEvent(dD);
                        MotionEvent uP = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                                0, 0, 0);
                        mTextNote.dispatchTouchEvent(uP);
                    }, 200
            );

        }
        return rootView;
    }

    /**
     * Writes mNote with its side effects in this order: editor text into mNote, a fresh sellist
     * for a new note, deletion of files whose media rows are gone, the row update, a board reorder
     * if the board changed, then alarm rescheduling.
     */
    private void saveNote() {
        textFormToSave(false);
        if (mAddAction) {
            if (mNote.type == 1) {
                mNote.sellist = mViewModel.getRndNoteList();
            } else {
                mNote.sellist = mViewModel.getRndNote();
            }
        }

        delOldMedia();
        mViewModel.update(mNote);
        // oldNote is null for a note created in this dialog, so a new note's board is not
        // renumbered here.
        if (oldNote != null && oldNote.boardid != mNote.boardid) {

            mViewModel.reorderNotes(mNote.boardid, null);
        }

        // The Signal changes only when the time differs: the old one stops, the new one starts.
        // E.g. going from 0 to a time only starts, and clearing to 0 only stops.
        if (mSaveAlarm != mNote.timer) {
            if (mSaveAlarm != 0) {
                Signal signal = new Signal(requireActivity(), mSaveAlarm, mNote.id);
                signal.Stop();
            }
            if (mNote.timer != 0) {
                Signal signal = new Signal(requireActivity(), mNote.timer, mNote.id);
                signal.Start();
            }
        }
    }

    /**
     * Returns id when it is among the ids of MNWidget widgets currently placed, otherwise -1; e.g.
     * id 7 with placed ids {3, 7} gives 7, and with {3} gives -1.
     */
    private int checkWidget(int id) {
        AppWidgetManager appWidgetManager = requireActivity().getSystemService(AppWidgetManager.class);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(requireActivity(), MNWidget.class));
        for (int wid : ids) {
            if (wid == id) return id;
        }
        return -1;
    }

    /**
     * True when a snapshot media item has the same path. It matches by path, not id; with no
     * snapshot the result is false.
     */
    private boolean checkMedia(Media med) {
        boolean checked = false;
        if (oldMediaList != null && oldMediaList.size() > 0) {
            for (Media media : oldMediaList) {
                if (media.path.equals(med.path)) {
                    checked = true;
                    break;
                }
            }
        }

        return checked;
    }
    /**
     * Ids of the snapshot's photos and videos only, cast to int for the viewer; an empty list when
     * there is no snapshot. Media added during this edit is not included.
     */
    private ArrayList<Integer> getOldMedia() {
        ArrayList<Integer> arr = new ArrayList<>();
        if (oldMediaList != null && oldMediaList.size() > 0) {
            for (Media media: oldMediaList) {
                if (media.type == MNViewModel.MEDIA_TYPE_PHOTO || media.type == MNViewModel.MEDIA_TYPE_VIDEO)
                    arr.add((int) media.id);
            }
        }
        return arr;
    }

    /**
     * Rolls media back to the snapshot. Each current row is deleted; a file is deleted only for
     * rows whose id is not in the snapshot, which means they were added while editing, and
     * coordinates never touch files. Each snapshot item is then inserted again as a new row with a
     * new id, reusing its original path.
     */
    private void undoMedias(Note note) {
        List<Media> mediaList = mViewModel.getListMediasInNote(note.id);

        if (mediaList != null) {
            for (Media newMedia : mediaList) {
                boolean delete = true;
                if (oldMediaList != null) {
                    for (Media oldMedia : oldMediaList) {
                        if (newMedia.id == oldMedia.id) {
                            delete = false;
                            break;
                        }
                    }
                }
                if (delete) {
                    if (newMedia.type != MNViewModel.MEDIA_TYPE_COORD) {
                        File file = new File(newMedia.path);
                        file.delete();
                    }
                }
                // Deleted for every row, kept or not, since the loop below re-inserts the kept
                // ones.
                mViewModel.delete(newMedia);

            }
        }

        if (oldMediaList != null) {
            for (Media oldMedia : oldMediaList) {
                Media newMedia = new Media();
                newMedia.datemod = oldMedia.datemod;
                newMedia.gdid = oldMedia.gdid;
                newMedia.noteid = oldMedia.noteid;
                newMedia.path = oldMedia.path;
                newMedia.type = oldMedia.type;
                newMedia.id = mViewModel.insert(newMedia);
            }
        }
    }

    /**
     * Deletes the file of each snapshot item whose row is already gone, which is media removed
     * during this edit. It runs on save and delete but not on cancel, so a cancelled removal keeps
     * its file for undoMedias to re-insert.
     */
    private void delOldMedia() {
        if (oldMediaList != null) {
            for (Media oldMedia : oldMediaList) {
                if (mViewModel.getMediaById(oldMedia.id) == null && oldMedia.type != MNViewModel.MEDIA_TYPE_COORD) {
                    File file = new File(oldMedia.path);
                    file.delete();
                }
            }
        }
    }

    /**
     * Copies the editor state into mNote.notetxt in its stored form: "title|items" for lists,
     * plain text for text notes, and "title|body" for protected text notes, with spans read from
     * the editors. isDelSelections goes to NoteListToString; share and copy pass true, saving
     * passes false.
     */
    private void textFormToSave(boolean isDelSelections) {
        if (mNote.type == 1) {

            String notetitle = String.valueOf(mTextNoteTitle.getText());
            String notetext = mViewModel.NoteListToString(mViewModel.getNoteList(), isDelSelections);
            mNote.notetxt = notetitle + "|" + notetext;
        } else {
            mNote.notetxt = mTextNote.getText().toString();
            mNote.text_span = mTextNote.getSpan();
            if (mNote.pass) {
                // E.g. a title of "Bank" and a body of "codes" are stored as "Bank|codes", which
                // onCreateView splits again on the first '|'.
                mNote.notetxt = mTextNoteTitle.getText().toString() + "|" + mNote.notetxt;
                mNote.title_span = mTextNoteTitle.getSpan();
            }
        }
    }

    /**
     * Hides the text editor and adds one row per item parsed from mNote.notetxt. The view model's
     * item list is cleared before parsing.
     */
    private void createCheckList(boolean isDelSelections) {
        mTextNote.setVisibility(View.GONE);
        mViewModel.clearNoteList();
        List<NoteListItem> list = mViewModel.NoteStringToList(mNote.notetxt, isDelSelections);
        for (NoteListItem listItem : list) {
            // Each row goes at the editor's current index, which grows by one with each insert, so
            // items keep their order ahead of the hidden editor.
            final int pos = mScrollBack.indexOfChild(mTextNote);
            addTextItem(pos, listItem.check, listItem.text);
        }
    }

    /**
     * Inflates one checklist row at pos in mScrollBack and wires it to the view model's item list.
     * The item index is the row's child index minus 1, since child 0 of the container is the title
     * field.
     */
    private void addTextItem(int pos, int checks, String text) {

        // Set in onTextChanged when the text holds a newline and handled in afterTextChanged; an
        // array so the listener can change it.
        final boolean[] enter = {false};
        final NoteListItem nli = new NoteListItem(checks, text);
        final View view = LayoutInflater.from(requireContext()).inflate(R.layout.text_list_item, mScrollBack, false);

        CheckBoxTriStates textState = view.findViewById(R.id.text_list_check);
        EditText textItem = view.findViewById(R.id.text_list_text);
        ImageButton delButton = view.findViewById(R.id.text_list_delete);
        mScrollBack.addView(view, pos);

        textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, mEditSize);
        textItem.setText(text);
        textState.setState(checks);

        setItemText(textItem, checks);
        // Each new row takes focus, so the last row created ends up focused.
        textItem.requestFocus();

        textItem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains("\n")) {
                    enter[0] = true;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                // a line break splits the item: the rest goes to a new item below
                if (enter[0]) {
                    enter[0] = false;
                    // Splits on the first newline: the text before it stays in this row, and the
                    // rest becomes a new unchecked item, added to the view model and as a row just
                    // below. E.g. pressing Enter between "milk" and "bread" in "milkbread" leaves
                    // "milk" here and makes a row "bread".
                    String[] strs = s.toString().split("\n", 2);
                    final String rText;
                    textItem.setText(strs[0]);
                    if (strs.length < 2) {
                        rText = "";
                    } else {
                        rText = strs[1];
                    }
                    mViewModel.addNoteListItem(new NoteListItem(0, rText), mScrollBack.indexOfChild(view));
                    addTextItem(mScrollBack.indexOfChild(view) + 1, 0, rText);
                }
                // Then this row's text is written to its own slot, at child index minus 1.
                nli.text = textItem.getText().toString();
                mViewModel.putNoteListItem(nli, mScrollBack.indexOfChild(view) - 1);
            }
        });

        textItem.setOnFocusChangeListener((view1, b) -> {
            if (b)
                delButton.setVisibility(View.VISIBLE);
            else
                delButton.setVisibility(View.INVISIBLE);
        });

        textState.setOnClickListener(view12 -> {
            nli.check = textState.getState();
            setItemText(textItem, nli.check);
            mViewModel.putNoteListItem(nli, mScrollBack.indexOfChild(view) - 1);
        });

        // Child 0, the title, is never removed. With fewer than 4 children, e.g. title, one item
        // and the hidden editor, the row is only cleared and unchecked, so at least one item
        // always remains.
        delButton.setOnClickListener(view1 -> {
            int total = mScrollBack.getChildCount();
            int del = mScrollBack.indexOfChild(view);
            if (del > 0) {
                if (total < 4) {
                    textItem.setText("");
                    nli.text = "";
                    nli.check = 0;
                    mViewModel.putNoteListItem(nli, del - 1);

                } else {
                    mViewModel.delNoteListItem(del - 1);
                    mScrollBack.removeView(view);
                }
            }
        });

    }

    /**
     * -1 strikes the text through in the cancelled colour, 0 clears the strike in black, and 1
     * clears it in the checked colour; other values leave the row unchanged.
     */
    private void setItemText(EditText textItem, int checks) {
        switch (checks) {
            case -1:
                textItem.setPaintFlags(textItem.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                textItem.setTextColor(requireContext().getColor(R.color.font_cancel));
                break;
            case 0:
                textItem.setPaintFlags(textItem.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                textItem.setTextColor(Color.BLACK);
                break;
            case 1:
                textItem.setTextColor(requireContext().getColor(R.color.font_checked));
                textItem.setPaintFlags(textItem.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                break;
        }
    }

    /**
     * Resolves activities able to view the file through the app's FileProvider authority and
     * returns the icon of the last one listed, or null when none resolves.
     */
    private Drawable getAppIcon(String path) {
        Drawable ico = null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        Uri photoURI = FileProvider.getUriForFile(
                requireContext(),
                "monitor.kmv.multinotes.provider",
                file);
        String type = getMimeType(photoURI);
        intent.setDataAndType(photoURI, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resInfoList = requireActivity().getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfoList) {
            ico = resolveInfo.loadIcon(requireActivity().getPackageManager());
        }

        return ico;
    }

    /**
     * content URIs take their type from the ContentResolver; any other scheme is guessed from the
     * lower-cased file extension. The result is null when no type is known.
     */
    public String getMimeType(Uri uri) {
        String mimeType;
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = requireContext().getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension  = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * A back press cancels the dialog (outside taps are turned off); a new note is then deleted
     * with its files, as the cancel button does.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        if (mAddAction) {
            mViewModel.delFiles(mNote.id, false);
            mViewModel.delete(mNote);
        }

    }

    /**
     * Only RESULT_OK is handled; a cancelled picker changes nothing, which also leaves a protected
     * body hidden.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DATE:
                    // The chosen alarm is only held in mNote and shown; saveNote schedules it.
                    mNote.timer = data.getLongExtra("alarm_date_select", 0);
                    mNote.timer_val = data.getIntExtra("alarm_period_val", 1);
                    mNote.timer_type = data.getIntExtra("alarm_period_type", -1);
                    setAlarm(mNote.timer);
                    break;
                case REQUEST_PASS:
                    boolean SET_PASS = data.getBooleanExtra("pass_set", false);
                    // pass_set false closes the editor. Otherwise the media strip is shown and the
                    // body kept in mTxts[1] by onCreateView is loaded, as a checklist or as
                    // formatted text.
                    if (!SET_PASS) {
                        d.dismiss();
                    } else {
                        mMediaScroll.setVisibility(View.VISIBLE);

                        if (mNote.type == 1) {
                            mNote.notetxt = mTxts[1];
                            createCheckList(false);
                        } else {
                            mTextNote.setText(mTxts[1]);
                            mTextNote.setSpan(mNote.text_span);
                        }
                    }
                    break;
                case REQUEST_FILE:
                    if (data.getData() != null) {
                        Uri uri = data.getData();

                        // The top-level MIME type, e.g. "image" from "image/png", tells addMedia
                        // what kind of media the file is.
                        String ftype = Objects.requireNonNull(requireActivity()).getContentResolver().getType(uri);
                        String[] ftypes = ftype.split("/");

                        mViewModel.addMedia(mNote.id, ftypes[0], uri);

                    } else {
                        // With multiple selection the URIs arrive in ClipData instead of getData.
                        ClipData cdata = data.getClipData();
                        for (int i = 0; i < cdata.getItemCount(); i++) {
                            Uri uri = cdata.getItemAt(i).getUri();

                            String stype = requireActivity().getContentResolver().getType(uri);
                            String[] types = stype.split("/");

                            mViewModel.addMedia(mNote.id, types[0], uri);

                        }
                    }
                    break;
                // A location chosen through MNMedia is stored for this note by setCoord.
                case MNMedia.REQUEST_COORD:
                    new MNMedia(requireContext(), mNote.id).setCoord(data);
                    break;
            }
        }

    }

    /**
     * Add-media popup with entries for location, file, voice, video and photo; each entry creates
     * an MNMedia for this note's id and dismisses the popup.
     */
    private void popupMediaMenu(View v) {
        final int[] location = {0,0};
        v.getLocationInWindow(location);

        final MNPopup popUp = new MNPopup(getContext());
        popUp.show();

        popUp.addItem(R.drawable.ic_map_marker_outline, view -> {
            MNMedia newGeo = new MNMedia(requireContext(), mNote.id);
            newGeo.addCoord(this);
            popUp.dismiss();
        });
        popUp.addItem(R.drawable.ic_file_document_outline, view -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // The result arrives in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "File"), REQUEST_FILE);

            popUp.dismiss();
        });
        popUp.addItem(R.drawable.ic_voice, view -> {
            MNMedia newAudio = new MNMedia(requireContext(), mNote.id);
            newAudio.addAudio(NoteDialog.this);
            popUp.dismiss();
        });

        popUp.addItem(R.drawable.ic_video_outline, view -> {
            MNMedia newVideo = new MNMedia(requireContext(), mNote.id);
            newVideo.addMedia(MNViewModel.MEDIA_TYPE_VIDEO);
            popUp.dismiss();
        });
        popUp.addItem(R.drawable.ic_camera_outline, view -> {
            MNMedia newPhoto = new MNMedia(requireContext(), mNote.id);
            newPhoto.addMedia(MNViewModel.MEDIA_TYPE_PHOTO);


            popUp.dismiss();
        });
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams wmlp = Objects.requireNonNull(popUp.getWindow()).getAttributes();

        // Landscape puts the popup's top-left at the button. Portrait anchors the popup's bottom
        // at the button's top, since y with BOTTOM gravity counts up from the screen bottom; e.g.
        // on a 2000 px display with the button at y 1800, y becomes 200.
        if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
            wmlp.gravity = Gravity.START | Gravity.TOP;
            wmlp.x = location[0];
            wmlp.y = location[1];
        } else {

            wmlp.gravity = Gravity.START | Gravity.BOTTOM;
            wmlp.x = location[0];
            wmlp.y = size.y - location[1];
        }
        popUp.getWindow().setAttributes(wmlp);

        popUp.show();
    }

    /**
     * Note menu placed below the menu button, shifted right by the button's width in landscape:
     * share, copy, and on API 26+ a pinned widget when the note has none.
     */
    private void popupMenu(View v) {
        final int[] location = {0,0};
        v.getLocationInWindow(location);

        final MNPopup popUp = new MNPopup(requireContext());
        WindowManager.LayoutParams wmlp = Objects.requireNonNull(popUp.getWindow()).getAttributes();
        if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
            wmlp.gravity = Gravity.START | Gravity.TOP;
            wmlp.x = location[0] + v.getWidth();
        } else {
            wmlp.gravity = Gravity.START | Gravity.TOP;
            wmlp.x = location[0];
        }
        wmlp.y = location[1] + v.getHeight();
        popUp.getWindow().setAttributes(wmlp);

        popUp.show();
        popUp.addItem(R.drawable.ic_share, requireContext().getString(R.string.share_note), view -> {
            // Share and copy first rebuild notetxt with the selection flag set, so a list note is
            // passed on in its flattened form.
            textFormToSave(true);
            shareNote(mNote);
            popUp.dismiss();
        });

        popUp.addItem(R.drawable.ic_vector_combine, requireContext().getString(R.string.copy_note), view -> {
            textFormToSave(true);
            copyNote(mNote);
            popUp.dismiss();
        });

        // A widget id of 0 or below counts as no widget here.
        if (mNote.widget <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                popUp.addItem(R.drawable.ic_widgets, requireContext().getString(R.string.make_widget), view -> {

                    final MNDialog noDialog = new MNDialog(getContext());

                    noDialog.setMessage(R.string.warn_widget_create);
                    noDialog.setPositiveButton(
                            "yes",
                            v12 -> {
                                // Saved first so the widget shows the current text, and the note
                                // id is kept in the view model for MNWidget to pick up when the
                                // pin succeeds.
                                saveNote();
                                AppWidgetManager appWidgetManager = requireActivity().getSystemService(AppWidgetManager.class);
                                ComponentName myProvider = new ComponentName(requireActivity(), MNWidget.class);
                                Bundle extras = new Bundle();
                                extras.putLong("NOTE_ID", mNote.id);
                                if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                                    // The success broadcast goes to MNWidget with the ADD_WIDGET
                                    // action; using the note id as request code gives each note
                                    // its own PendingIntent.
                                    mViewModel.putTempWidgetNoteId(mNote.id);
                                    Intent pinnedWidgetCallbackIntent = new Intent(requireActivity(), MNWidget.class);
                                    pinnedWidgetCallbackIntent.setAction("monitor.kmv.multinotes.actions.ADD_WIDGET");
                                    // Android 12 (API 31) and later require the mutability flag.
                                    int flag = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                                    PendingIntent successCallback = PendingIntent.getBroadcast(requireContext(), (int) mNote.id, pinnedWidgetCallbackIntent, flag);

                                    appWidgetManager.requestPinAppWidget(myProvider, extras, successCallback);
                                }

                                noDialog.dismiss();
                                d.dismiss();
                                if (isFromEmpty) {
                                    requireActivity().finish();
                                }
                            }
                    );
                    noDialog.setNegativeButton(
                            "no",
                            v1 -> {
                                noDialog.dismiss();
                            }

                    );
                    noDialog.show();

                    popUp.dismiss();
                });
            }
        }
    }

    /**
     * After confirmation, saves this note and then reuses the same Note object as the copy: new
     * dates, no widget, sync id or alarm, and a place after the board's notes. Each file-backed
     * media is re-added from a FileProvider URI of the original file; coordinates are not copied.
     * MainActivity is then started on the new id.
     */
    private void copyNote(Note note) {
        final MNDialog noDialog = new MNDialog(getContext());
        noDialog.setMessage(R.string.warn_copy_note);
        noDialog.setPositiveButton(
                "yes",
                v1 -> {
                    saveNote();
                    noDialog.dismiss();

                    long oldId = note.id;

                    note.date = new Date().getTime();
                    note.datemod = new Date().getTime();

                    note.widget = -1;
                    note.gdid = "";
                    note.timer = 0;
                    note.timer_type = -1;
                    note.timer_val = 1;

                    // E.g. a board holding 4 notes gives the copy numord 5.
                    note.numord = mViewModel.getNoteCount(note.boardid) + 1;

                    // The id is reset to 0 so insert creates a new row; its returned id replaces
                    // it.
                    note.id = 0;
                    note.id = mViewModel.insert(note);

                    // Media are read under the original id, saved in oldId before the reset.
                    List<Media> mediaList = mViewModel.getListMediasInNote(oldId);
                    for (Media media: mediaList) {
                        if (media.type != MNViewModel.MEDIA_TYPE_COORD) {
                            Uri uri = FileProvider.getUriForFile(requireContext(), "monitor.kmv.multinotes.provider", new File(media.path));

                            mViewModel.addMedia(note.id, media.type, uri);
                        }
                    }

                    d.dismiss();
                    if (isFromEmpty) {
                        requireActivity().finish();
                    }
                    Intent intent = new Intent(requireContext(), MainActivity.class);
                    intent.putExtra("monitor.kmv.multinotes.NOTEID", note.id);
                    intent.putExtra("monitor.kmv.multinotes.actions.ALARM", true);
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
        );
        noDialog.setNegativeButton(
                "no",
                v1 -> {
                    noDialog.dismiss();
                }

        );
        noDialog.show();
    }

    /**
     * Builds a share intent from the note text and its media and offers it through a chooser that
     * leaves out this app's own activities.
     */
    private void shareNote(Note note) {
        String shareText = note.notetxt;
        // List and protected notes are stored as "title|rest" and shared as title, newline, rest;
        // e.g. "Shop|milk" is shared as "Shop\nmilk".
        if (mNote.type == 1 || note.pass) {
            String[] noteParse = note.notetxt.split("\\|", 2);
            shareText = String.format("%s\n%s", noteParse[0], noteParse[1]);
        }
        ArrayList<String> shareTypeList = new ArrayList<>();

        ArrayList<Uri> shareUriList = new ArrayList<>();

        List<Media> mediaList = mViewModel.getListMediasInNote(note.id);
        if (mediaList != null) {

            for (Media media : mediaList) {
                if (media.type != MNViewModel.MEDIA_TYPE_COORD) {
                    File path = new File(media.path);

                    Uri shareUri = FileProvider.getUriForFile(requireContext(), "monitor.kmv.multinotes.provider", path);
                    shareUriList.add(shareUri);

                    // One MIME wildcard per file, in the same order as the URIs.
                    switch (media.type) {
                        case MNViewModel.MEDIA_TYPE_PHOTO:
                            shareTypeList.add("image/*");
                            break;
                        case MNViewModel.MEDIA_TYPE_AUDIO:
                            shareTypeList.add("audio/*");
                            break;
                        case MNViewModel.MEDIA_TYPE_DOC:
                            shareTypeList.add("application/*");
                            break;
                        case MNViewModel.MEDIA_TYPE_VIDEO:
                            shareTypeList.add("video/*");
                            break;
                    }
                } else {
                    // Coordinates are stored as "lat|lon|text" and are appended to the shared text
                    // instead of being attached; the -1 limit keeps empty trailing fields.
                    String[] coords = media.path.split("\\|", -1);
                    double lat = Double.parseDouble(coords[0]);
                    double lon = Double.parseDouble(coords[1]);
                    shareText += "\n\n"+lat+"\n"+lon+"\n"+coords[2];
                }
            }
        }


        Intent share = new Intent();
        // With files, SEND_MULTIPLE carries them in EXTRA_STREAM with their MIME types; without
        // files, a plain SEND carries only the text.
        if (shareUriList.size() > 0) {
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.putExtra(Intent.EXTRA_TEXT, shareText);
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUriList);
            share.putStringArrayListExtra(Intent.EXTRA_MIME_TYPES, shareTypeList);
            share.setType("text/plain");
        } else {
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, shareText);
            share.setType("text/plain");
        }

        List<ResolveInfo> resInfos = requireActivity().getPackageManager().queryIntentActivities(share, 0);

        List<Intent> targetShareIntents = new ArrayList<>();
        List<ComponentName> exclude = new ArrayList<>();
        // Activities of this app go into the exclude list; all others become explicit initial
        // intents for the chooser.
        if (!resInfos.isEmpty()) {

            //наполняем списки подходящими приложениями
            for (ResolveInfo resolveInfo : resInfos) {
                Intent targetedShare = new Intent(share);
                targetedShare.setPackage(resolveInfo.activityInfo.packageName);

                targetedShare.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

                if (!resolveInfo.activityInfo.packageName.equalsIgnoreCase(requireActivity().getApplicationContext().getPackageName())) {
                    targetShareIntents.add(targetedShare);
                } else {
                    exclude.add(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                }

            }

            Intent outputIntent;
            // From API 29 the chooser wraps the generic intent. Before that it wraps the first
            // targeted intent, which is removed from the list so it is not also passed as an
            // initial intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                outputIntent = Intent.createChooser(share, getString(R.string.share_note));
            } else {
                outputIntent = Intent.createChooser(targetShareIntents.remove(0), getString(R.string.share_note));
            }
            // Read permission is granted on the chooser intent so the receiving app can open the
            // FileProvider URIs.
            outputIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            outputIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, exclude.toArray(new ComponentName[exclude.size()]));

            outputIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
            startActivity(outputIntent);
        }
    }

    /**
     * Shows the alarm on its button: 0 hides date and time and shows the plain icon; otherwise the
     * one-off icon when timer_type is below 0, or the repeating icon, with a 24-hour time and a
     * "dd MMM yy" date. The icon and button background are tinted with the note colour's font
     * colour.
     */
    private void setAlarm(long timer) {
        if (timer == 0) {
            mDeleteAlarm = true;
            mAlarmImage.setImageResource(R.drawable.ic_alarm);
            mAlarmDate.setVisibility(View.GONE);
            mAlarmTime.setVisibility(View.GONE);
        } else {
            mDeleteAlarm = false;
            if (mNote.timer_type < 0) {
                mAlarmImage.setImageResource(R.drawable.ic_alarm_note);
            } else {
                mAlarmImage.setImageResource(R.drawable.ic_alarm_multiple);
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mNote.timer);
            mAlarmDate.setVisibility(View.VISIBLE);
            mAlarmTime.setVisibility(View.VISIBLE);
            mAlarmTime.setText(DateFormat.format("kk:mm",cal.getTime()));
            mAlarmDate.setText(DateFormat.format("dd MMM yy", cal.getTime()));
        }
        // mutate gives this view its own drawable state, so tinting does not alter other views
        // sharing the same drawable.
        mAlarmImage.getDrawable().mutate();
        DrawableCompat.setTint(mAlarmImage.getDrawable(), mViewModel.getNoteColors(mNote.color).colorFont);
        mAlarmButton.getBackground().setColorFilter(mViewModel.getNoteColors(mNote.color).colorFont, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Applies colour index color to the whole editor: backgrounds come from colorBase and text and
     * icons from colorFont. List notes keep black text over the list background. Called on open,
     * on each colour or list change, and again from setNoteSize on every resume.
     */
    private void setColor(int color) {
        NoteColor colors = mViewModel.getNoteColors(color);

        Drawable listbg = null;
        if (mNote.type == 1)
            listbg = ContextCompat.getDrawable(requireContext(), R.drawable.back_list_tile);
        mColorBack.setBackground(NoteColor.Back(colors.colorBase));
        mScrollBack.setBackground(listbg);
        // Landscape fills the top bar, side area and media area with a light shade of the base
        // colour; portrait overlays a dark shade on the top bar's existing background.
        if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
            mNoteTop.setBackgroundColor(NoteColor.Light(colors.colorBase));
            if (mLandRelative != null) mLandRelative.setBackgroundColor(NoteColor.Light(colors.colorBase));
            mMediaLay.setBackgroundColor(NoteColor.Light(colors.colorBase));
        } else {
            mNoteTop.getBackground().setColorFilter(new PorterDuffColorFilter(NoteColor.Dark(colors.colorBase), PorterDuff.Mode.OVERLAY));

        }
        // List notes use black text and cursor so the items stay readable over the list
        // background.
        if (mNote.type == 1) {
            mTextNote.setTextColor(Color.BLACK);
            mTextNoteTitle.setTextColor(Color.BLACK);

            mTextNote.setmDefaultColor(Color.BLACK);
            mTextNoteTitle.setmDefaultColor(Color.BLACK);
        } else {
            mTextNote.setTextColor(colors.colorFont);
            mTextNoteTitle.setTextColor(colors.colorFont);

            mTextNote.setmDefaultColor(colors.colorFont);
            mTextNoteTitle.setmDefaultColor(colors.colorFont);
        }

        // Points both editors' cursor at my_cursor through TextView's private mCursorDrawableRes
        // field; if the reflection throws, the exception is swallowed and the default cursor
        // stays.
        try {
            @SuppressLint("SoonBlockedPrivateApi") Field cursorResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorResField.setAccessible(true);
            Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.my_cursor);

            if (mNote.type == 1) {
                DrawableCompat.setTint(drawable, Color.BLACK);
            } else{
                DrawableCompat.setTint(drawable,colors.colorFont);
            }
            cursorResField.set(mTextNote, R.drawable.my_cursor);
            cursorResField.set(mTextNoteTitle, R.drawable.my_cursor);
        } catch (Exception e) {
            // нельзя обработать
        }

        mTextDate.setTextColor(colors.colorFont);
        mTextDateMod.setTextColor(colors.colorFont);
        mTextDateText.setTextColor(colors.colorFont);
        mTextDateModText.setTextColor(colors.colorFont);

        mAlarmTime.setTextColor(colors.colorFont);
        mAlarmDate.setTextColor(colors.colorFont);

        mPassButton.getDrawable().mutate();
        DrawableCompat.setTint(mPassButton.getDrawable(), colors.colorFont);

        mMenuButton.getDrawable().mutate();
        DrawableCompat.setTint(mMenuButton.getDrawable(), colors.colorFont);
        mMenuButton.getBackground().setColorFilter(colors.colorFont, PorterDuff.Mode.SRC_IN);
        mPassButton.getBackground().setColorFilter(colors.colorFont, PorterDuff.Mode.SRC_IN);

        mAlarmImage.getDrawable().mutate();
        DrawableCompat.setTint(mAlarmImage.getDrawable(), colors.colorFont);
        mAlarmButton.getBackground().setColorFilter(colors.colorFont, PorterDuff.Mode.SRC_IN);

        mNoteWD.getDrawable().mutate();
        DrawableCompat.setTint(mNoteWD.getDrawable(), colors.colorFont);

        mNoteGD.getDrawable().mutate();
        DrawableCompat.setTint(mNoteGD.getDrawable(), colors.colorFont);

        mMediaButton.getDrawable().mutate();
        DrawableCompat.setTint(mMediaButton.getDrawable(), colors.colorFont);
        mMediaButton.getBackground().setColorFilter(colors.colorFont, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shows the key icon and the title field for protected notes. Removing protection from a text
     * note merges a nonempty title into the body as "title\nbody" and clears the title; a list
     * note keeps its title field as the list title.
     */
    private void setPassInterface() {
        if (mNote.pass) {
            mPassButton.setImageResource(R.drawable.ic_key);
            mTextNoteTitle.setVisibility(View.VISIBLE);
            mTextNote.setHint(R.string.hint_your_note_hide_text);
        } else {
            mPassButton.setImageResource(R.drawable.ic_key_remove);
            mTextNoteTitle.setVisibility(View.GONE);
            mTextNote.setHint(R.string.hint_your_note_text);
            if (mNote.type != 1) {
                if (mTextNoteTitle.getText().length() != 0) {
                    mTextNote.setText(String.format("%s\n%s", mTextNoteTitle.getText().toString(), mTextNote.getText().toString()));
                    mTextNoteTitle.setText("");
                }
            } else {
                mTextNoteTitle.setVisibility(View.VISIBLE);
                mTextNoteTitle.setHint(R.string.hint_list_tile_text);
            }
        }
        mPassButton.getDrawable().mutate();
        DrawableCompat.setTint(mPassButton.getDrawable(), mViewModel.getNoteColors(mNote.color).colorFont);
    }

    /**
     * Shows the ad container and posts loadBanner until after layout, so getAdSize can read the
     * container's width; nothing loads if the fragment is being removed by then.
     */
    private void setAds(Window window) {
        adsLayout = window.findViewById(R.id.note_ads_container);
        adsLayout.setVisibility(View.VISIBLE);
        adsLayout.post(() -> {
            if (!isRemoving()) {
                loadBanner();
            }
        });


    }

    /**
     * Creates the banner once per dialog, while the fragment is attached, puts it in the container
     * with software rendering, sizes it adaptively and starts loading.
     */
    private void loadBanner() {
        if (adView == null && isAdded()) {


            adView = new AdView(requireContext());
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            // Replace ad container with new ad view.
            adsLayout.removeAllViews();
            adsLayout.addView(adView);

            adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Calculate the width and height of the ad.
            AdSize adSize = getAdSize();

            // Set the adaptive ad size to the ad view.
            adView.setAdSize(adSize);

            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            if (adRequest != null) adView.loadAd(adRequest);
        }
    }

    /**
     * Reads the display density into mDensity for the dp-to-pixel sizes used in the media strip.
     */
    private void getDensity() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        mDensity = outMetrics.density;

    }

    /**
     * Anchored adaptive banner size for the container's width in dp, falling back to the full
     * display width before the container is laid out.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adsLayout.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // E.g. a 1080 px container at density 2.75 gives 392 dp after the int cast.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(), adWidth);
    }

    /**
     * Sizes the dialog window for the current orientation, re-applies colours, and handles ads for
     * from_empty launches. Landscape takes the width divided by 1.1 and the full height less 70
     * px, e.g. 2400 by 1080 gives 2181 by 1010. Portrait takes the full width and wrapped height,
     * with the note area at least a third of the height.
     */
    private void setNoteSize() {
        int height;

        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        height = size.y;

        Window window = requireDialog().getWindow();
        window.setGravity(Gravity.TOP);
        if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
            window.setLayout((int) (width/1.1), size.y - 70);

        } else {


            mNoteScroll.measure(0,0);
            mColorBack.measure(0,0);

            window.setLayout(width , WindowManager.LayoutParams.WRAP_CONTENT);
            mControlHeight = height /3;
            mNoteScroll.setMinimumHeight(mControlHeight);
        }

        setColor(mNote.color);
        // A banner that already exists is resumed; otherwise one is set up only when ads are
        // enabled and getAdsWait is negative.
        if (isFromEmpty && adView != null) {
            adView.resume();
        } else {
            if (isFromEmpty) {
                if (mViewModel.isAds() && mViewModel.getAdsWait() < 0) setAds(window);
            }
        }
    }



    /**
     * Each resume re-runs setNoteSize, which also reapplies the colours and resumes or creates the
     * banner.
     */
    public void onResume() {
        super.onResume();

        setNoteSize();

    }

    /**
     * Stores everything onCreate needs to rebuild the unsaved state, with RET_TO set to true so
     * onCreate takes the restore branch.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A body still hidden behind the password prompt keeps its stored text.
        mLocked = mNote.pass && mMediaScroll.getVisibility() != View.VISIBLE;
        // textFormToSave runs only when unlocked, since the hidden, empty editor would otherwise
        // replace the stored body with an empty one.
        if (!mLocked) textFormToSave(false);
        outState.putBoolean(TEMP_LOCKED, mLocked);
        outState.putBoolean(TEMP_IS_ADD, mAddAction);
        outState.putBoolean(RET_TO, true);
        outState.putInt(TEMP_COLOR, mNote.color);
        outState.putLong(TEMP_BOARD, mNote.boardid);
        outState.putBoolean(TEMP_PASS, mNote.pass);
        outState.putLong(TEMP_TIME, mNote.timer);
        outState.putString(TEMP_TEXT, mNote.notetxt);
        outState.putLong(TEMP_NOTE_ID, mNote.id);
        outState.putInt(TEMP_IS_LIST, mNote.type);
        outState.putInt(TEMP_SELLIST, mNote.sellist);
        outState.putString(TEMP_TEXT_SPAN, mNote.text_span);
        outState.putString(TEMP_TITLE_SPAN, mNote.title_span);
        outState.putInt(TEMP_TIMER_TYPE, mNote.timer_type);
        outState.putInt(TEMP_TIMER_VAL, mNote.timer_val);
        // oldNote and oldMediaList are written even when null and come back as null through Gson.
        outState.putString(TEMP_OLD_NOTE, new Gson().toJson(oldNote));
        outState.putString(TEMP_OLD_MEDIA, new Gson().toJson(oldMediaList));
        outState.putBoolean("from_empty", isFromEmpty);
    }

    /**
     * Destroys any banner before the dialog finishes dismissing.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {

        if (adView != null) adView.destroy();

        super.onDismiss(dialog);

    }

    @Override
    public void onPause() {


        // The banner is paused with the fragment and resumed in setNoteSize on the next resume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * For from_empty launches, where banners are created, the banner is also destroyed with the
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isFromEmpty) {
            if (adView != null) adView.destroy();
        }
    }

}
