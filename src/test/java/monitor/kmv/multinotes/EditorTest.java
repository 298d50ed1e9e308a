/*
 * Robolectric UI tests that drive MainActivity and its NoteDialog editor by clicking real views.
 * Each test then checks what MNViewModel stored and what the board grid shows. setUp launches the
 * activity, lets it settle and takes the activity's view model, so notes added with newNote appear
 * in the grid after a settle. The helpers walk the view tree to find note cells (cell, collect),
 * open an editor by tapping a cell (tapNote), find the editor by its fragment tag, and click
 * through confirmation dialogs and the note menu. Several tests recreate or rebuild the activity
 * to check that unsaved edits, formatting, reminders, locked bodies and media survive. tearDown
 * resets the database and clears FileProvider's cache of roots.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import monitor.kmv.editlib.EditTextRich;
import monitor.kmv.editlib.TextViewRich;
import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.ui.main.CheckBoxTriStates;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** Note editor: add, edit, format, checklist, cancel, share, copy, colour and board. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * The same launcher intent is used each time the activity is rebuilt, so every instance starts
     * the way the launcher would start it.
     */
    private final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MNViewModel vm;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume. settle then lets Room's
        // background queries deliver their results to the grid.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        settle();
        // The view model comes from the activity's ViewModelProvider, so the test reads and writes
        // the same database the screen shows.
        vm = new ViewModelProvider(activity).get(MNViewModel.class);
    }

    /** The database is a process-wide singleton: each test gets a fresh one. */
    @After
    public void tearDown() throws Exception {
        MainScreenBase.resetDatabase(RuntimeEnvironment.getApplication());
        // FileProvider keeps the roots of the first test's data directory in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field reached by reflection. Clearing it makes the next
        // getUriForFile rebuild its roots for the current test's directories.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Always waits a fixed 25 rounds of idle plus a 20 ms sleep, about half a second, rather than
     * waiting for a condition, so work that takes longer may still be pending afterwards.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first, pre-order walk: matches come out in layout order, which is why tests can take
     * the first box as the first checklist item. An id of 0 matches any id.
     */
    private static void collect(View v, Class<?> cls, int id, List<View> out) {
        if (cls.isInstance(v) && (id == 0 || v.getId() == id)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), cls, id, out);
    }

    /** The note cell on the shown board page whose text is exactly {@code text}, or null. */
    private TextViewRich cell(String text) {
        // Compares the text as shown, which can differ from notetxt: the stored "Shop|☑ milk…" is
        // shown as "Shop\n☑ milk…", and a locked "Title|Secret body" is shown as "Title".
        List<View> cells = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TextViewRich.class, R.id.cell_text, cells);
        for (View v : cells)
            if (((TextView) v).getText().toString().equals(text)) return (TextViewRich) v;
        return null;
    }

    /** Taps the note whose cell shows {@code text} and returns the editor it opens. */
    private NoteDialog tapNote(String text) throws InterruptedException {
        View c = cell(text);
        assertNotNull("no cell " + text, c);
        // Climbs from the text view to the nearest ancestor that has a cell_image, then clicks
        // that image in the same cell.
        View parent = (View) c.getParent();
        while (parent.findViewById(R.id.cell_image) == null) parent = (View) parent.getParent();
        parent.findViewById(R.id.cell_image).performClick();
        settle();
        return editor();
    }

    private NoteDialog editor() {
        // Returns null once the editor has closed, which the tests use to check that OK or cancel
        // dismissed it.
        return (NoteDialog) activity.getSupportFragmentManager().findFragmentByTag("note");
    }

    private static <T extends View> T view(NoteDialog nd, int id) {
        // Looks only inside the editor's dialog window, not the activity's layout.
        return nd.requireDialog().findViewById(id);
    }

    /** Answers the latest confirmation (MNDialog) with its positive button. */
    private static void confirm() throws InterruptedException {
        // Must be called right after the action that opens the confirmation, since it takes
        // whichever dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.mn_dialog_positive).performClick();
        settle();
    }

    /** Opens the note menu and clicks the item with that label. */
    private static void menu(NoteDialog nd, int label) throws InterruptedException {
        // The popup is taken as the latest dialog. Every TextView whose text equals the label,
        // read from the popup's own context, gets clicked.
        view(nd, R.id.menu_note).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        List<View> items = new ArrayList<>();
        collect(popup.getWindow().getDecorView(), TextView.class, 0, items);
        String want = popup.getContext().getString(label);
        for (View v : items)
            if (((TextView) v).getText().toString().equals(want)) v.performClick();
        settle();
    }

    /**
     * Adds the note to the board with numord 1, which is the page shown after launch.
     */
    private Note newNote(String text) {
        Note n = new Note();
        n.boardid = vm.getByNumOrd(1).id;
        n.notetxt = text;
        n.text_span = "";
        n.title_span = "";
        n.widget = -1;
        n.timer_type = -1;
        n.timer_val = 1;
        // Setting numord one past the current count puts the new note at the end of that board.
        n.numord = vm.getNoteCount(n.boardid) + 1;
        n.id = vm.insert(n);
        return n;
    }

    @Test
    public void addNoteFromFabShowsItInTheGrid() throws Exception {
        // The add button opens an empty editor. Pressing OK closes it and the new note's cell
        // appears in the grid.
        activity.findViewById(R.id.add_note_fab).performClick();
        settle();
        NoteDialog nd = editor();
        assertNotNull(nd);
        ((EditText) view(nd, R.id.text_note)).setText("Buy milk");
        view(nd, R.id.note_button_ok).performClick();
        settle();

        assertNull(editor());
        assertNotNull(cell("Buy milk"));
    }

    @Test
    public void boldRangeIsSavedAndShown() throws Exception {
        newNote("Hello world");
        settle();
        NoteDialog nd = tapNote("Hello world");
        EditTextRich text = view(nd, R.id.text_note);
        text.setSelection(0, 5);
        // With characters 0..5 selected, fp_checkB makes them bold. The test expects the range to
        // be stored as a span entry with type 1, start 0 and end 5.
        view(nd, R.id.fp_checkB).performClick();
        view(nd, R.id.note_button_ok).performClick();
        settle();

        Note saved = vm.getNoteById(findId("Hello world"));
        assertTrue(saved.text_span, saved.text_span.contains("\"type\":1,\"start\":0,\"end\":5"));
        // The grid cell must show exactly one BOLD StyleSpan, over the same range 0..5.
        Spanned shown = (Spanned) cell("Hello world").getText();
        StyleSpan[] bold = shown.getSpans(0, shown.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(0, shown.getSpanStart(bold[0]));
        assertEquals(5, shown.getSpanEnd(bold[0]));
    }

    private long findId(String text) {
        // Searches the first board's list with true and throws AssertionError when no note has
        // that exact text.
        for (Note n : vm.getListNotesInBoard(vm.getByNumOrd(1).id, true)) if (text.equals(n.notetxt)) return n.id;
        throw new AssertionError("no note " + text);
    }

    @Test
    public void checklistItemTickedSavedAndReopened() throws Exception {
        long id = newNote("Shop\nmilk\nbread").id;
        settle();
        NoteDialog nd = tapNote("Shop\nmilk\nbread");
        // list_check turns the plain text into a checklist: the first line becomes the title
        // "Shop", and the other two lines become two items.
        view(nd, R.id.list_check).performClick();
        settle();
        assertEquals("Shop", ((TextView) view(nd, R.id.text_note_title)).getText().toString());
        List<View> boxes = new ArrayList<>();
        collect(view(nd, R.id.note_conteiner), CheckBoxTriStates.class, 0, boxes);
        assertEquals(2, boxes.size());
        // One click on an open item moves it to state 1.
        boxes.get(0).performClick();
        assertEquals(1, ((CheckBoxTriStates) boxes.get(0)).getState());
        // Two clicks move an open item on to cancelled.
        boxes.get(1).performClick();
        boxes.get(1).performClick();
        assertEquals(-1, ((CheckBoxTriStates) boxes.get(1)).getState());
        // Enter at the end of the ticked item opens a new open item below it.
        List<View> items = new ArrayList<>();
        collect(view(nd, R.id.note_conteiner), EditText.class, R.id.text_list_text, items);
        ((EditText) items.get(0)).getText().append("\neggs");
        // The new item comes from the line break typed inside the ticked item, so "eggs" is stored
        // between milk and bread.
        view(nd, R.id.note_button_ok).performClick();
        settle();

        Note saved = vm.getNoteById(id);
        // A checklist is stored with type 1, as the title, then '|', then one marked line per
        // item: ☑ for 1, ☐ for 0 and ☒ for -1.
        assertEquals(1, saved.type);
        assertEquals("Shop|\u2611 milk\n\u2610 eggs\n\u2612 bread\n", saved.notetxt);

        // Reopening must restore each box's state and show the item texts without their marker
        // characters.
        nd = tapNote("Shop\n\u2611 milk\n\u2610 eggs\n\u2612 bread\n");
        boxes.clear();
        items.clear();
        collect(view(nd, R.id.note_conteiner), CheckBoxTriStates.class, 0, boxes);
        collect(view(nd, R.id.note_conteiner), EditText.class, R.id.text_list_text, items);
        assertEquals(3, boxes.size());
        assertEquals(1, ((CheckBoxTriStates) boxes.get(0)).getState());
        assertEquals(0, ((CheckBoxTriStates) boxes.get(1)).getState());
        assertEquals(-1, ((CheckBoxTriStates) boxes.get(2)).getState());
        assertEquals("milk", ((EditText) items.get(0)).getText().toString());
        assertEquals("eggs", ((EditText) items.get(1)).getText().toString());
    }

    @Test
    public void unlockedNoteKeepsItsFormatting() throws Exception {
        // With a password set and pass true, the editor opens with an empty body and shows a
        // PassDialog tagged "pass".
        vm.putPassword("1234");
        Note n = newNote("Title|Secret body");
        n.pass = true;
        // The stored span covers the title part only, characters 0..6 before the '|'. It must
        // still be in the span data after unlock and save.
        n.text_span = "{\"type\":1,\"start\":0,\"end\":6,\"paramint\":0}|";
        vm.update(n);
        settle();
        NoteDialog nd = tapNote("Title");
        EditTextRich body = view(nd, R.id.text_note);
        assertEquals("", body.getText().toString());

        PassDialog pass = (PassDialog) activity.getSupportFragmentManager().findFragmentByTag("pass");
        ((EditText) pass.requireDialog().findViewById(R.id.pass_str)).setText("1234");
        pass.requireDialog().findViewById(R.id.pass_button_ok).performClick();
        settle();
        // Once the correct password is entered, the same body view shows the hidden text.
        assertEquals("Secret body", body.getText().toString());
        view(nd, R.id.note_button_ok).performClick();
        settle();

        Note saved = vm.getNoteById(n.id);
        assertEquals("Title|Secret body", saved.notetxt);
        assertTrue(saved.text_span, saved.text_span.contains("\"type\":1,\"start\":0,\"end\":6"));
    }

    @Test
    public void rotationWhileLockedKeepsTheBody() throws Exception {
        vm.putPassword("1234");
        Note n = newNote("Title|Secret body");
        n.pass = true;
        vm.update(n);
        settle();
        tapNote("Title");
        // Recreates the activity while the editor and its password dialog are open, as a rotation
        // does.
        controller.recreate();
        activity = controller.get();
        settle();
        // The editor is looked up again because the old fragment went away with the old activity.
        NoteDialog nd = editor();
        // The body must still be hidden after the rebuild. After unlocking, saving must write the
        // original body back, not an empty one.
        assertEquals("", ((EditTextRich) view(nd, R.id.text_note)).getText().toString());

        PassDialog pass = (PassDialog) activity.getSupportFragmentManager().findFragmentByTag("pass");
        ((EditText) pass.requireDialog().findViewById(R.id.pass_str)).setText("1234");
        pass.requireDialog().findViewById(R.id.pass_button_ok).performClick();
        settle();
        view(nd, R.id.note_button_ok).performClick();
        settle();
        assertEquals("Title|Secret body", vm.getNoteById(n.id).notetxt);
    }

    /** Picks a cell of the font panel's colour dialog: 6 blue, 9 red, 11 the cross (note's font colour). */
    private static void pickColour(NoteDialog nd, int cell) throws InterruptedException {
        // Opens the colour dialog from the font panel and clicks the grid child at the given
        // index.
        view(nd, R.id.fp_Color).performClick();
        GridLayout grid = ShadowDialog.getLatestDialog().findViewById(R.id.fp_color_grid);
        grid.getChildAt(cell).performClick();
        settle();
    }

    /** The colours of the colour spans over the character at pos. */
    private static List<Integer> colours(EditTextRich text, int pos) {
        // Looks only at spans that cover the single character [pos, pos+1).
        List<Integer> out = new ArrayList<>();
        for (ForegroundColorSpan s : text.getText().getSpans(pos, pos + 1, ForegroundColorSpan.class))
            out.add(s.getForegroundColor());
        return out;
    }

    @Test
    public void typingAndColoursKeepTheFormattingAround() throws Exception {
        // Text "Hello there" has 11 characters. It is made fully bold, then "X" is inserted at 3,
        // so the single bold span must now end at 12.
        newNote("Hello there");
        settle();
        NoteDialog nd = tapNote("Hello there");
        EditTextRich text = view(nd, R.id.text_note);
        text.setSelection(0, 11);
        view(nd, R.id.fp_checkB).performClick();
        // Typing inside bold text keeps the rest of it bold.
        text.setSelection(3);
        text.getText().insert(3, "X");
        StyleSpan[] bold = text.getText().getSpans(0, 12, StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(12, text.getText().getSpanEnd(bold[0]));

        // Another colour on part of a red run colours just that part.
        text.setSelection(0, 12);
        pickColour(nd, 9);
        text.setSelection(2, 5);
        pickColour(nd, 6);
        // The lists must hold exactly one colour: red at 1 and blue at 3. So the red run was split
        // around 2..5 rather than layered under the blue.
        assertEquals(Arrays.asList(Color.RED), colours(text, 1));
        assertEquals(Arrays.asList(Color.BLUE), colours(text, 3));
        // The cross in the middle of a red run leaves the red after the selection.
        text.setSelection(7, 9);
        // The cross on 7..9 leaves character 8 uncoloured, and character 10 after the selection
        // stays red.
        pickColour(nd, 11);
        assertEquals(Arrays.asList(), colours(text, 8));
        assertEquals(Arrays.asList(Color.RED), colours(text, 10));
        // A colour picked right after red text is the one typed.
        text.setSelection(12);
        // With the cursor at the end (12), picking blue and then typing "Z" must give the typed
        // character blue.
        pickColour(nd, 6);
        text.getText().insert(12, "Z");
        assertEquals(Arrays.asList(Color.BLUE), colours(text, 12));
        // The cross inside red text: typed text is plain, the red after it stays red.
        text.setSelection(1);
        // With the cursor at 1, the cross followed by typing "Y" leaves the new character plain,
        // and the red from 2 on is kept.
        pickColour(nd, 11);
        text.getText().insert(1, "Y");
        assertEquals(Arrays.asList(), colours(text, 1));
        assertEquals(Arrays.asList(Color.RED), colours(text, 2));
    }

    @Test
    public void rotationKeepsUnsavedFormattingAndPeriod() throws Exception {
        Note n = newNote("Turn around");
        n.text_span = "{\"type\":1,\"start\":0,\"end\":11,\"paramint\":0}|";
        vm.update(n);
        settle();
        NoteDialog nd = tapNote("Turn around");
        // The bold text is cut short; the stored span no longer fits it.
        ((EditTextRich) view(nd, R.id.text_note)).getText().delete(4, 11);
        // A reminder tomorrow, repeated every 2 days.
        view(nd, R.id.alarm_note).performClick();
        // Opens the reminder dialog, tagged "date". The period is then switched on with a value of
        // 2, and the type spinner is set to position 2.
        settle();
        View picker = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("date")).requireView();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, 1);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(
                when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        ((CheckBox) picker.findViewById(R.id.time_period_check)).setChecked(true);
        ((EditText) picker.findViewById(R.id.time_period_val)).setText("2");
        ((Spinner) picker.findViewById(R.id.time_period_type)).setSelection(2);
        settle();
        // Confirms the reminder before the activity is recreated, so the new period has to survive
        // the rebuild along with the shortened text.
        picker.findViewById(R.id.alarm_button_ok).performClick();
        settle();

        controller.recreate();
        activity = controller.get();
        settle();
        // After the rebuild, OK saves "Turn". The bold span is cut to end at 4, and the saved
        // timer_type and timer_val are both 2.
        view(editor(), R.id.note_button_ok).performClick();
        settle();

        Note saved = vm.getNoteById(n.id);
        assertEquals("Turn", saved.notetxt);
        assertTrue(saved.text_span, saved.text_span.contains("\"type\":1,\"start\":0,\"end\":4"));
        assertEquals(2, saved.timer_type);
        assertEquals(2, saved.timer_val);
    }

    @Test
    public void cancelKeepsTheStoredNote() throws Exception {
        long id = newNote("Keep me").id;
        settle();
        NoteDialog nd = tapNote("Keep me");
        ((EditText) view(nd, R.id.text_note)).setText("Changed");
        // Cancelling an edited note asks for confirmation. After it is confirmed, the stored text
        // and the grid cell stay unchanged.
        view(nd, R.id.note_button_cancel).performClick();
        confirm();

        assertNull(editor());
        assertEquals("Keep me", vm.getNoteById(id).notetxt);
        assertNotNull(cell("Keep me"));

        // A new note that is cancelled is removed again.
        int before = vm.getListNotesInBoard(vm.getByNumOrd(1).id, true).size();
        activity.findViewById(R.id.add_note_fab).performClick();
        settle();
        // A new note from the add button is cancelled without a confirmation here, and the board's
        // note count returns to what it was.
        view(editor(), R.id.note_button_cancel).performClick();
        settle();
        assertEquals(before, vm.getListNotesInBoard(vm.getByNumOrd(1).id, true).size());
    }

    @Test
    public void shareSendsTheNoteTextAndMedia() throws Exception {
        long id = newNote("Share this").id;
        File photo = addPhoto(id);
        settle();
        // One other app that takes shared text with files.
        ResolveInfo ri = new ResolveInfo();
        // Registers one handler for ACTION_SEND_MULTIPLE with text/plain, so the package manager
        // has an app to offer for sharing.
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.mail";
        ri.activityInfo.name = "com.example.mail.Send";
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, ri);

        NoteDialog nd = tapNote("Share this");
        menu(nd, R.string.share_note);

        // Sharing starts a chooser that wraps ACTION_SEND_MULTIPLE. The note text is in EXTRA_TEXT
        // and there is one stream Uri from the app's provider, whose path ends with the photo's
        // file name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        assertEquals("Share this", shared.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> streams = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals("monitor.kmv.multinotes.provider", streams.get(0).getAuthority());
        assertTrue(streams.get(0).getPath().endsWith(photo.getName()));
    }

    @Test
    public void cancelAfterTheScreenIsRestoredKeepsTheMedia() throws Exception {
        long id = newNote("With photo").id;
        File photo = addPhoto(id);
        newNote("Other");
        settle();
        NoteDialog nd = tapNote("With photo");
        ((EditText) view(nd, R.id.text_note)).setText("Changed");
        // The system ends the screen in the background; another note's editor runs before it
        // comes back (as a new process would, it leaves nothing of the first editor behind).
        Bundle state = new Bundle();
        // Saves the state of the open editor, with its unsaved change, and then destroys the
        // activity.
        controller.pause().stop().saveInstanceState(state).destroy();
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        settle();
        // Opening and cancelling a different note's editor in a fresh activity has to leave the
        // first note's saved state usable.
        view(tapNote("Other"), R.id.note_button_cancel).performClick();
        settle();
        controller.pause().stop().destroy();

        // Rebuilding from the saved Bundle brings the "With photo" editor back. Cancelling it must
        // keep the stored text, the one media row and the photo file.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup(state);
        activity = controller.get();
        settle();
        view(editor(), R.id.note_button_cancel).performClick();
        confirm();

        assertEquals("With photo", vm.getNoteById(id).notetxt);
        assertEquals(1, vm.getListMediasInNote(id).size());
        assertTrue(photo.exists());
    }

    /** A photo file attached to the note as a media row. */
    private File addPhoto(long noteId) throws Exception {
        // Writes a 3-byte file named p<noteId>.jpg into Pictures under the external files
        // directory, then links it to the note with a Media row.
        File pics = new File(activity.getExternalFilesDir(null), "Pictures");
        pics.mkdirs();
        File photo = new File(pics, "p" + noteId + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        Media m = new Media();
        m.noteid = noteId;
        m.type = 1;
        m.path = photo.getPath();
        vm.insert(m);
        return photo;
    }

    @Test
    public void copyMakesASecondNoteWithItsMedia() throws Exception {
        long id = newNote("Copy me").id;
        File photo = addPhoto(id);
        settle();

        NoteDialog nd = tapNote("Copy me");
        menu(nd, R.string.copy_note);
        confirm();

        List<Note> copies = new ArrayList<>();
        // Copying must leave two notes with the same text. The copy is whichever of the two does
        // not have the original id.
        for (Note n : vm.getListNotesInBoard(vm.getByNumOrd(1).id, true)) if ("Copy me".equals(n.notetxt)) copies.add(n);
        assertEquals(2, copies.size());
        Note copy = copies.get(0).id == id ? copies.get(1) : copies.get(0);
        List<Media> media = vm.getListMediasInNote(copy.id);
        assertEquals(1, media.size());
        // The copy gets its own media row, whose path differs from the original photo's and points
        // to a file that exists. The original keeps its single row.
        assertFalse(photo.getPath().equals(media.get(0).path));
        assertTrue(new File(media.get(0).path).exists());
        assertEquals(1, vm.getListMediasInNote(id).size());
    }

    @Test
    public void colourAndBoardAreSaved() throws Exception {
        long id = newNote("Move me").id;
        settle();
        Board second = vm.getByNumOrd(2);
        NoteDialog nd = tapNote("Move me");
        ((Spinner) view(nd, R.id.color_spinner)).setSelection(3);
        ((Spinner) view(nd, R.id.board_spinner)).setSelection(1);
        // The test expects colour spinner position 3 to be saved as color 3, and board spinner
        // position 1 to be saved as the board with numord 2.
        settle();
        view(nd, R.id.note_button_ok).performClick();
        settle();

        Note saved = vm.getNoteById(id);
        assertEquals(3, saved.color);
        assertEquals(second.id, saved.boardid);
        // Once moved to the second board, the note no longer appears on the first board's page
        // that is shown.
        assertNull(cell("Move me"));
    }
}
