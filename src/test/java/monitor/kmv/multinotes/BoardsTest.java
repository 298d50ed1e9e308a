package monitor.kmv.multinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** Boards: Settings tab → boards panel → board editor; the main screen's tabs follow. */
@RunWith(RobolectricTestRunner.class)
public class BoardsTest {

    private static ActivityController<MainActivity> controller;

    /** The database, the settings file and the selected tab outlive a test here: each test starts
     *  as a fresh install would, and the activity is closed before the database. */
    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() throws Exception {
        finish();
    }

    static void finish() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        settle();
        reset();
    }

    static void reset() throws Exception {
        Field f = MNDatabase.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        MNDatabase db = (MNDatabase) f.get(null);
        if (db != null) db.close();
        f.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase("multinotes_database");
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().clear().commit();
        MainActivity.currentBoard = 0;
    }

    static void settle() throws InterruptedException {
        // advances the clock too, so page scrolls and animations finish; the sleeps let Room's
        // background threads deliver
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static MainActivity start() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity a = controller.get();
        settle();
        return a;
    }

    static List<String> tabTitles(MainActivity a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView t = tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title);
            titles.add(t.getText().toString());
        }
        return titles;
    }

    /** Taps the Settings tab, then the given panel; returns the dialog shown under the tag. */
    static DialogFragment openSetting(MainActivity a, int panelId, String tag) throws InterruptedException {
        TabLayout tabs = a.findViewById(R.id.tabs);
        tabs.getTabAt(tabTitles(a).indexOf("Settings")).getCustomView().performClick();
        settle();
        a.findViewById(panelId).performClick();
        settle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the row of the boards list showing the title, which opens the board editor. */
    private static DialogFragment openBoard(MainActivity a, DialogFragment list, String title) throws InterruptedException {
        RecyclerView rv = list.requireView().findViewById(R.id.board_recycler_view);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.list_item_title);
            if (t.getText().toString().equals(title)) rv.getChildAt(i).performClick();
        }
        settle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("board");
    }

    static Board board(MNViewModel vm, String title) {
        for (Board b : vm.getBoardsList()) if (b.title.equals(title)) return b;
        return null;
    }

    /** One app session: later tests in one JVM do not get the Settings page back, so the steps
     *  share a run. */
    @Test
    public void addEditReorderAndDeleteBoards() throws Exception {
        MainActivity a = start();
        MNViewModel vm = new MNViewModel(a.getApplication());
        DialogFragment list = openSetting(a, R.id.set_boards, "boards");
        RecyclerView rv = list.requireView().findViewById(R.id.board_recycler_view);

        // drag the first board one row down
        View first = rv.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        int step = first.getHeight();
        assertTrue("rows are laid out", step > 0);
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // hold: long press starts the drag
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // one row down (further would reach the list's edge, where the helper scrolls every frame)
        for (int i = 1; i <= 5; i++) {
            t = SystemClock.uptimeMillis();
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + i * step / 4f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + 5 * step / 4f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
        assertEquals(List.of("Work", "My notes", "Family", "Settings", "Trash"), tabTitles(a));

        // add a board
        list.requireView().findViewById(R.id.add_board).performClick();
        settle();
        View editor = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("board")).requireView();
        ((EditText) editor.findViewById(R.id.board_name)).setText("Travel");
        editor.findViewById(R.id.ok_button).performClick();
        settle();
        assertEquals(List.of("Work", "My notes", "Family", "Travel", "Settings", "Trash"), tabTitles(a));
        assertEquals(4, rv.getAdapter().getItemCount());

        // rename a board and change its icon
        editor = openBoard(a, list, "Work").requireView();
        EditText name = editor.findViewById(R.id.board_name);
        assertEquals("Work", name.getText().toString());
        name.setText("Office");
        editor.findViewById(R.id.button_icon).performClick();
        Dialog icons = ShadowDialog.getLatestDialog();
        View ok = icons.findViewById(R.id.ok_button);
        assertFalse("no icon picked yet", ok.isEnabled());
        TableLayout table = icons.findViewById(R.id.table_icon);
        // portrait: 4 columns, so row 1, column 2 is icon 6
        ((TableRow) table.getChildAt(1)).getChildAt(2).performClick();
        ok.performClick();
        // the preview shows the new icon in the board's dark grey font colour, not transparent
        Object preview = ReflectionHelpers.getField(((ImageView) editor.findViewById(R.id.preview_tab_icon)).getDrawable(), "mBitmapState");
        assertEquals(Color.DKGRAY, ((ColorStateList) ReflectionHelpers.getField(preview, "mTint")).getDefaultColor());
        editor.findViewById(R.id.ok_button).performClick();
        settle();
        assertEquals(List.of("Office", "My notes", "Family", "Travel", "Settings", "Trash"), tabTitles(a));
        assertEquals(6, board(vm, "Office").icon);

        // delete a board with notes: they go to the trash, the others keep their order
        long id = board(vm, "My notes").id;
        assertEquals(2, vm.getListNotesInBoard(id, true).size());
        editor = openBoard(a, list, "My notes").requireView();
        editor.findViewById(R.id.delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete the board? Its 2 notes will be moved to the trash.",
                ((TextView) confirm.findViewById(R.id.mn_dialog_message)).getText().toString());
        confirm.findViewById(R.id.mn_dialog_positive).performClick();
        settle();
        assertEquals(List.of("Office", "Family", "Travel", "Settings", "Trash"), tabTitles(a));
        List<Note> trash = vm.getDeletedList();
        assertEquals(2, trash.size());
        for (Note n : trash) assertEquals(0L, (long) n.boardid);
        assertEquals(1, board(vm, "Office").numord);
        assertEquals(2, board(vm, "Family").numord);
        assertEquals(3, board(vm, "Travel").numord);

        // a closed boards panel no longer follows board changes
        list.requireView().findViewById(R.id.back_arrow).performClick();
        settle();
        openSetting(a, R.id.set_boards, "boards").requireView().findViewById(R.id.add_board).performClick();
        settle();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("board")).requireView().findViewById(R.id.ok_button).performClick();
        settle();
        assertEquals(4, vm.getBoardsList().size());
        assertEquals(3, rv.getAdapter().getItemCount());
    }
}
