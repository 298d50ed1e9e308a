/*
 * Drives the home-screen note widget and the quick-add entry points under Robolectric, end to end.
 * Each test inserts notes through its own MNViewModel and creates widgets on the shadow
 * AppWidgetManager. It then sends the widget provider its broadcasts or clicks the widget's
 * button, and checks both the widget id stored on the note and the text the widget draws.
 * Robolectric only records the activities an app starts, so the tests launch FindActivity and the
 * editor themselves from those recorded intents. In the configure flow, the test also hands the
 * picker's result back. Each test drains the main looper with idle before asserting; setUp clears
 * a cached view-model factory, and tearDown resets the database through MainScreenBase.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.List;

import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.media.MediaViewActivity;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.widget.MNWidget;
import monitor.kmv.multinotes.widget.MNWidgetConfigureActivity;

/** Home-screen widget and quick add. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    private MNViewModel vm;
    /**
     * Shadow of the app's AppWidgetManager, which plays the launcher: it creates widget ids and
     * holds the view last drawn from the provider's RemoteViews for each one.
     */
    private ShadowAppWidgetManager host;
    private Board board;

    @Before
    public void setUp() throws Exception {
        // The activities' view models come from a factory cached statically with the first
        // test's Application; each test must get its own.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The field is static, so set(null, null) clears it for the whole class, and the next
        // view-model lookup builds a factory bound to this test's Application.
        factory.setAccessible(true);
        factory.set(null, null);
        app = RuntimeEnvironment.getApplication();
        vm = new MNViewModel(app);
        host = shadowOf(AppWidgetManager.getInstance(app));
        // The first board of the data seeded on the first start.
        board = vm.getByNumOrd(1);
    }

    @After
    public void tearDown() throws Exception {
        MainScreenBase.resetDatabase(app);
    }

    /**
     * Inserts a note on the first board with empty span strings and widget -1, the value these
     * tests read as unbound. It keeps the id that insert returns, so getNoteById can reload the
     * stored row later.
     */
    private Note note(String text) {
        Note n = new Note();
        n.boardid = board.id;
        n.notetxt = text;
        n.text_span = "";
        n.title_span = "";
        n.widget = -1;
        n.id = vm.insert(n);
        return n;
    }

    /**
     * Runs every task queued on the main looper, so work posted by broadcasts, clicks and dialogs
     * is done before the next assertion.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String widgetText(int widgetId) {
        // Looks up the text cell in the view the shadow inflated from the provider's most recent
        // RemoteViews for that widget id.
        TextView t = host.getViewFor(widgetId).findViewById(R.id.widget_cell_text);
        return t.getText().toString();
    }

    /** The next started activity of the given class (the battery request may come first). */
    private Intent started(Class<?> cls) {
        Intent i;
        // Each call pops one intent off the app's started-activity queue, so intents of other
        // classes are thrown away and a later call cannot see them.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents without a component cannot be matched by class name, so they are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
                return i;
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    /** Taps the result cell of FindActivity that shows the given text. */
    private void tapFound(Activity find, String text) {
        ViewGroup grid = find.findViewById(R.id.finded_note);
        // The match is exact on the cell text, and the first matching cell is the one clicked.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.cell_text)).getText().toString().equals(text)) {
                cell.findViewById(R.id.cell_image).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("not found: " + text);
    }

    /** Host places a widget, the configure screen picks a note, the widget draws it. */
    @Test
    public void configureBindsPickedNoteAndDrawsIt() {
        Note n = note("Buy milk");
        // A fresh widget has no note bound yet, so the provider draws the empty-widget text.
        int wid = host.createWidget(MNWidget.class, R.layout.widget_note);
        assertEquals(app.getString(R.string.empty_widget_text), widgetText(wid));

        Intent conf = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, MNWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
        MNWidgetConfigureActivity configure = Robolectric.buildActivity(MNWidgetConfigureActivity.class, conf).setup().get();
        // The configure screen asks for a note by starting the picker for a result; the test
        // reuses that recorded intent to build FindActivity itself.
        Intent pick = shadowOf(configure).getNextStartedActivityForResult().intent;
        assertEquals("monitor.kmv.multinotes.ACTION.SELECT_NOTE", pick.getAction());

        FindActivity find = Robolectric.buildActivity(FindActivity.class, pick).setup().get();
        tapFound(find, "Buy milk");
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        // Passes the picker's result back to the configure activity as the framework would; idle
        // then lets it bind the note and redraw before the checks.
        shadowOf(configure).receiveResult(pick, Activity.RESULT_OK, shadowOf(find).getResultIntent());
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertTrue(configure.isFinishing());
        // The note now stores the widget id, which is how the provider finds which note to draw.
        assertEquals(wid, vm.getNoteById(n.id).widget);
        assertEquals("Buy milk", widgetText(wid));
    }

    /** The configure screen closes at once, binding nothing, without a widget id. */
    @Test
    public void configureWithoutWidgetIdStops() {
        // A free note exists, so there is something to pick; the screen still stops because the
        // intent carries no widget id.
        note("Free");
        MNWidgetConfigureActivity configure = Robolectric.buildActivity(MNWidgetConfigureActivity.class,
                new Intent(app, MNWidgetConfigureActivity.class)).setup().get();
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
        // Null here means no picker was ever started.
        assertEquals(null, shadowOf(configure).getNextStartedActivityForResult());
    }

    /** A free widget's tap opens the picker; the picked note is bound and drawn. */
    @Test
    public void freeWidgetTapBindsNote() {
        Note n = note("Call mum");
        int wid = host.createWidget(MNWidget.class, R.layout.widget_note);
        // Clicking the button fires the widget's pending intent; the shadow records the activity
        // it starts.
        host.getViewFor(wid).findViewById(R.id.widget_button).performClick();
        Intent tap = started(FindActivity.class);
        assertEquals("monitor.kmv.multinotes.ACTION.UPDATE_WIDGET", tap.getAction());

        FindActivity find = Robolectric.buildActivity(FindActivity.class, tap).setup().get();
        // Unlike the configure flow, no result is passed back: the picker itself binds the note
        // and redraws the widget.
        tapFound(find, "Call mum");

        assertEquals(wid, vm.getNoteById(n.id).widget);
        assertEquals("Call mum", widgetText(wid));
    }

    /** A bound widget's tap opens the note; saving an edit redraws the widget. */
    @Test
    public void editingBoundNoteRedrawsWidget() {
        Note n = note("Old text");
        int wid = host.createWidget(MNWidget.class, R.layout.widget_note);
        // Binding is written straight to the database, then an update broadcast makes the provider
        // redraw from it.
        n.widget = wid;
        vm.update(n);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, MNWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid));
        idle();
        assertEquals("Old text", widgetText(wid));

        host.getViewFor(wid).findViewById(R.id.widget_button).performClick();
        Intent open = started(AddActivity.class);
        assertEquals("monitor.kmv.multinotes.ACTION.OPEN_NOTE", open.getAction());
        AddActivity add = Robolectric.buildActivity(AddActivity.class, open).setup().get();
        idle();
        // The editor is a fragment that AddActivity adds under the tag "note".
        Fragment dialog = add.getSupportFragmentManager().findFragmentByTag("note");
        assertNotNull(dialog);
        View root = dialog.requireView();
        ((TextView) root.findViewById(R.id.text_note)).setText("New text");
        root.findViewById(R.id.note_button_ok).performClick();
        idle();

        assertEquals("New text", vm.getNoteById(n.id).notetxt);
        // The widget shows the new text with no further broadcast from the test, so saving must
        // trigger the redraw.
        assertEquals("New text", widgetText(wid));
    }

    /** Removing the widget from the home screen frees its note. */
    @Test
    public void deletingWidgetFreesNote() {
        Note n = note("Pinned");
        int wid = host.createWidget(MNWidget.class, R.layout.widget_note);
        n.widget = wid;
        vm.update(n);

        // The broadcast the launcher sends when a widget is removed; afterwards the note must be
        // back at -1.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, MNWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid));
        idle();

        assertEquals(-1, vm.getNoteById(n.id).widget);
    }

    /** Pinning: the first update binds the stored note, and the stored id is used only once. */
    @Test
    public void pinnedNoteIsBoundOnce() {
        Note n = note("Pin me");
        Note other = note("Other");
        // Stores n's id as the note waiting for the next widget that receives the ADD_WIDGET
        // action.
        vm.putTempWidgetNoteId(n.id);
        int wid = host.createWidget(MNWidget.class, R.layout.widget_note);
        app.sendBroadcast(new Intent("monitor.kmv.multinotes.actions.ADD_WIDGET").setClass(app, MNWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid));
        idle();
        assertEquals(wid, vm.getNoteById(n.id).widget);
        assertEquals("Pin me", widgetText(wid));

        // A later refresh of another widget must not take the pinned note.
        int wid2 = host.createWidget(MNWidget.class, R.layout.widget_note);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, MNWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid2));
        idle();
        // Neither the pinned note nor the other free note moves to wid2, so the stored id was
        // consumed by the first widget.
        assertEquals(wid, vm.getNoteById(n.id).widget);
        assertEquals(-1, vm.getNoteById(other.id).widget);
        assertEquals(app.getString(R.string.empty_widget_text), widgetText(wid2));
    }

    /** Quick add: a new empty note on the first board, in the editor. */
    @Test
    public void quickAddOpensEditorOnNewNote() {
        int before = vm.getListNotesInBoard(board.id, true).size();
        AddActivity add = Robolectric.buildActivity(AddActivity.class,
                new Intent("monitor.kmv.multinotes.ACTION.ADD_NOTE").setClass(app, AddActivity.class)).setup().get();
        idle();

        List<Note> notes = vm.getListNotesInBoard(board.id, true);
        assertEquals(before + 1, notes.size());
        // Takes the last note in the list as the new one, which relies on the list putting the
        // newest note at the end.
        Note added = notes.get(notes.size() - 1);
        assertEquals("", added.notetxt);
        Fragment dialog = add.getSupportFragmentManager().findFragmentByTag("note");
        assertNotNull(dialog);
        // The editor receives the new note's id and add_action true, which mark it as a fresh
        // note.
        assertEquals(added.id, dialog.requireArguments().getLong("note_id"));
        assertTrue(dialog.requireArguments().getBoolean("add_action"));
    }

    /** Quick add with a photo starts the camera at once. */
    @Test
    public void quickAddPhotoStartsCamera() {
        Robolectric.buildActivity(AddActivity.class,
                new Intent("monitor.kmv.multinotes.ACTION.ADD_NOTE_PHOTO").setClass(app, AddActivity.class)).setup();
        idle();
        // The photo case goes through MediaViewActivity with new_media 1; the default 0 makes the
        // assert fail if the extra is missing.
        Intent media = started(MediaViewActivity.class);
        assertEquals(1, media.getIntExtra("new_media", 0));

        // Registers a handler for ACTION_IMAGE_CAPTURE with the shadow package manager, so
        // resolving the capture intent finds a camera.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera());
        MediaViewActivity view = Robolectric.buildActivity(MediaViewActivity.class, media).setup().get();
        Intent capture = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent must carry an output location for the photo.
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    /**
     * A bare ResolveInfo holding only a package and class name, which is enough for the shadow
     * package manager to report a match.
     */
    private static android.content.pm.ResolveInfo camera() {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        return info;
    }
}
