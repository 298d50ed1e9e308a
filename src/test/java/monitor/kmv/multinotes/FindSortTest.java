/*
 * Robolectric tests for the search screen and the sort dialog, run against a fresh Room database.
 * Each test seeds notes through its own MNViewModel, launches MainActivity, and lets the main
 * looper catch up with settle. It then compares the grid cells' texts as plain string lists. setUp
 * clears the cached AndroidViewModelFactory so the activities' view models bind to this test's
 * Application. tearDown closes the database through MainScreenBase.resetDatabase so the next test
 * opens its own.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.ui.main.BoardPlaceFragment;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** Search and sort of notes. */
@RunWith(RobolectricTestRunner.class)
public class FindSortTest {

    private Application app;
    /**
     * A separate instance from the one the activities get; the tests seed rows through it and read
     * back what the screen changed, such as getSort after the sort dialog closes.
     */
    private MNViewModel vm;

    @Before
    public void setUp() throws Exception {
        // The activities' view models come from a factory cached statically with the first
        // test's Application; each test must get its own.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The factory field is not public, so the reflective write needs access turned on; a null
        // target works because the field is static.
        factory.setAccessible(true);
        factory.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Built after the reset, so it also binds to this test's Application.
        vm = new MNViewModel(app);
    }

    @After
    public void tearDown() throws Exception {
        MainScreenBase.resetDatabase(app);
    }

    /**
     * Fills every column the tests don't care about with fixed values (empty spans, widget -1),
     * inserts the row and keeps the returned id, so a test can match it against the note_id
     * argument a screen opens with. The tests use status 0 for a note on a board and 1 for one in
     * the trash.
     */
    private Note note(Board board, String text, int color, int numord, int status) {
        Note n = new Note();
        n.boardid = board.id;
        n.notetxt = text;
        n.text_span = "";
        n.title_span = "";
        n.widget = -1;
        n.color = color;
        n.numord = numord;
        n.status = status;
        n.id = vm.insert(n);
        return n;
    }

    /** Lets Room's LiveData and the pages settle. */
    private void settle() throws InterruptedException {
        // Twenty rounds of idle plus a 20 ms sleep, about 400 ms, because this class leaves Room's
        // executor alone and LiveData results arrive from another thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs whatever the last sleep let arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity startMain() throws InterruptedException {
        // Started with the launcher's MAIN intent, the way the home screen starts the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class))
                .setup().get();
        settle();
        return main;
    }

    private static List<String> cellTexts(ViewGroup grid) {
        List<String> texts = new ArrayList<>();
        // Child order is display order; every child must hold a cell_text TextView or the cast or
        // lookup fails.
        for (int i = 0; i < grid.getChildCount(); i++)
            texts.add(((TextView) grid.getChildAt(i).findViewById(R.id.cell_text)).getText().toString());
        return texts;
    }

    private static List<String> search(FindActivity find, String word) {
        ((EditText) find.findViewById(R.id.search_text)).setText(word);
        find.findViewById(R.id.start_search).performClick();
        return cellTexts(find.findViewById(R.id.finded_note));
    }

    /** The texts of the first board page, in the order the grid shows them. */
    private static List<String> firstPage(MainActivity main, Board board) {
        // Pages are matched by content, not by tag: the first BoardPlaceFragment with a view whose
        // cells include "Red apple" wins, so this helper only fits the colour test; the board
        // parameter only feeds the error message.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BoardPlaceFragment && f.getView() != null) {
                List<String> texts = cellTexts(f.getView().findViewById(R.id.table_note));
                if (texts.contains("Red apple")) return texts;
            }
        }
        throw new AssertionError("page of board " + board.title + " not shown");
    }

    @Test
    public void searchByWordInBoardsAndTrash() throws InterruptedException {
        // Boards are fetched by position, which on a fresh database are the seeded first and
        // second boards.
        Board first = vm.getByNumOrd(1);
        Board second = vm.getByNumOrd(2);
        note(second, "zebra crossing", 0, 50, 0);
        Note trashed = note(first, "zebra in trash", 0, 51, 1);
        // Enabled before launch, because without it the find button stays GONE, as
        // findButtonHiddenUntilEnabled shows.
        vm.setFindEnable(true);

        MainActivity main = startMain();
        View findButton = main.findViewById(R.id.find_button);
        assertEquals(View.VISIBLE, findButton.getVisibility());
        findButton.performClick();
        // The click only records the started intent; building FindActivity from that same intent
        // keeps whatever extras MainActivity put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("monitor.kmv.multinotes.ACTION.SEARCH_NOTE", intent.getAction());
        FindActivity find = Robolectric.buildActivity(FindActivity.class, intent).setup().get();
        settle();

        // All boards, no trash.
        assertEquals(List.of("zebra crossing"), search(find, "zebra"));
        // Only the first board (the tab the search started from): the note of the second is out.
        find.<android.widget.CheckBox>findViewById(R.id.search_boards_check).setChecked(true);
        // Restricted to the first board with the trash still excluded, neither note qualifies, so
        // the result is empty.
        assertEquals(List.of(), search(find, "zebra"));
        // With the trash the trashed note of the first board appears.
        find.<android.widget.CheckBox>findViewById(R.id.inc_trash_check).setChecked(true);
        assertEquals(List.of("zebra in trash"), search(find, "zebra"));

        // A found note opens in the editor.
        ViewGroup grid = find.findViewById(R.id.finded_note);
        // The single result is the trashed note; tapping its image opens the editor dialog tagged
        // "note", whose note_id argument must equal the inserted id.
        grid.getChildAt(0).findViewById(R.id.cell_image).performClick();
        settle();
        Fragment dialog = find.getSupportFragmentManager().findFragmentByTag("note");
        assertNotNull(dialog);
        assertEquals(trashed.id, dialog.requireArguments().getLong("note_id"));
    }

    @Test
    public void findButtonHiddenUntilEnabled() throws InterruptedException {
        // No settings are stored on a fresh database, so both toolbar buttons start hidden.
        MainActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.find_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sort_button).getVisibility());
    }

    @Test
    public void colourOrderReordersBoardPage() throws InterruptedException {
        Board first = vm.getByNumOrd(1);
        // Manual order: the red note (colour 5) before the green one (colour 1).
        note(first, "Red apple", 5, 100, 0);
        note(first, "Green pear", 1, 101, 0);
        vm.setSortEnable(true);

        MainActivity main = startMain();
        List<String> before = firstPage(main, first);
        assertTrue(before.indexOf("Red apple") < before.indexOf("Green pear"));

        View sortButton = main.findViewById(R.id.sort_button);
        assertEquals(View.VISIBLE, sortButton.getVisibility());
        sortButton.performClick();
        settle();
        SortDialog dialog = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SortDialog) dialog = (SortDialog) f;
        assertNotNull(dialog);
        // Not cancelable, so only its back button closes it and applies the choice.
        assertTrue(!dialog.isCancelable());
        dialog.requireView().findViewById(R.id.sort_color).performClick();
        dialog.requireView().findViewById(R.id.sort_button_back).performClick();
        settle();

        // Picking sort_color stores sort value 1, the same value noDragOutsideManualOrder writes
        // to turn manual order off.
        assertEquals(1, vm.getSort());
        List<String> after = firstPage(main, first);
        assertTrue(after.indexOf("Green pear") < after.indexOf("Red apple"));
    }
}
