/*
 * Tests MainActivity through MainScreenBase's launch. A fresh install seeds three boards plus
 * Settings and Trash tabs, and the first board holds two notes. Most tests write one setting
 * through MNRepository before launching (trashTime, sort, rate or version) and check its effect:
 * the tab count, whether a drag can start, when the rate screen starts, and the update notice. The
 * drag test sends DragEvents straight to each cell's listener and reads the new numord values back
 * from the note DAO.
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
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.database.MNRepository;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.ui.main.GridFrame;

/** Start, board switching, drag reorder, rate prompt, upgrade notice. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainScreenBase {
    private static String tabTitle(TabLayout tabs, int i) {
        // Titles sit in each tab's custom view, so they are read from its tab_title TextView.
        View custom = tabs.getTabAt(i).getCustomView();
        return ((TextView) custom.findViewById(R.id.tab_title)).getText().toString();
    }

    @Test
    public void startShowsSeededBoardTabsSettingsTrashAndNoteGrid() {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabs);

        // Three seeded boards, then Settings and Trash.
        assertEquals(5, tabs.getTabCount());
        assertEquals(app.getString(R.string.example_board_title), tabTitle(tabs, 0));
        assertEquals(app.getString(R.string.work), tabTitle(tabs, 1));
        assertEquals(app.getString(R.string.family), tabTitle(tabs, 2));
        assertEquals(app.getString(R.string.settings), tabTitle(tabs, 3));
        assertEquals(app.getString(R.string.trash), tabTitle(tabs, 4));

        GridLayout grid = grid(activity, 0);
        // The example board's two seeded notes sit at column 0 and column 1 of row 0.
        assertEquals(2, grid.getChildCount());
        assertEquals(app.getString(R.string.example_note_text1), cellText(grid, 0, 0));
        // The resource holds literal backslash-n sequences that show as line breaks, so the
        // expected text gets the same replacement.
        assertEquals(app.getString(R.string.example_note_text3).replace("\\n", "\n"), cellText(grid, 1, 0));
    }

    @Test
    public void trashRetentionOffLeavesNoTrashTab() {
        // Retention 0 drops the Trash tab: four tabs, with Settings still at index 3.
        new MNRepository(app).putSettingInt("trashTime", 0);
        TabLayout tabs = launch().findViewById(R.id.tabs);

        assertEquals(4, tabs.getTabCount());
        assertEquals(app.getString(R.string.settings), tabTitle(tabs, 3));
    }

    @Test
    public void tabTapAndLongPressListSwitchBoard() {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager2 pager = activity.findViewById(R.id.view_pager);

        // The click lands on the custom view, which switches the pager; the seeded Work board has
        // no notes.
        tabs.getTabAt(1).getCustomView().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, grid(activity, 1).getChildCount());

        tabs.getTabAt(1).getCustomView().performLongClick();
        ShadowLooper.idleMainLooper();
        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("boardsList");
        assertNotNull(list);
        RecyclerView rows = list.requireView().findViewById(R.id.boards_tab_list);
        // Measuring and laying out makes the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 2000);
        // three boards, then Settings and Trash
        assertEquals(5, rows.getAdapter().getItemCount());
        View family = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(app.getString(R.string.family),
                ((TextView) family.findViewById(R.id.list_item_title)).getText().toString());

        // Choosing Family moves the pager to item 2 and dismisses the list.
        family.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("boardsList"));
    }

    @Test
    public void dragInManualOrderSavesNewOrder() {
        MainActivity activity = launch();
        GridLayout grid = grid(activity, 0);
        GridFrame first = (GridFrame) grid.getChildAt(0);
        GridFrame second = (GridFrame) grid.getChildAt(1);
        long firstId = first.getNoteId(), secondId = second.getNoteId();

        // The long press returns true only when a drag starts, which in noDragOutsideManualOrder
        // it does not.
        assertTrue(first.findViewById(R.id.cell_image).performLongClick());
        // Mirrors the window: every cell gets DRAG_STARTED with the dragged frame as local state,
        // one cell gets ENTERED and DROP, and all get ENDED.
        for (int i = 0; i < grid.getChildCount(); i++)
            drag(grid.getChildAt(i), DragEvent.ACTION_DRAG_STARTED, first, false);
        drag(second, DragEvent.ACTION_DRAG_ENTERED, first, false);
        drag(second, DragEvent.ACTION_DROP, first, true);
        for (int i = 0; i < grid.getChildCount(); i++)
            drag(grid.getChildAt(i), DragEvent.ACTION_DRAG_ENDED, first, true);
        ShadowLooper.idleMainLooper();

        Note moved = MNDatabase.getDatabase(app).noteDao().getById(firstId);
        Note other = MNDatabase.getDatabase(app).noteDao().getById(secondId);
        // Dropping the first note on the second swaps their places: the dragged note now has
        // position 2 and the other has 1.
        assertEquals(2, moved.numord);
        assertEquals(1, other.numord);
        // the page is rebuilt from the stored order
        grid = grid(activity, 0);
        assertEquals(app.getString(R.string.example_note_text1), cellText(grid, 1, 0));
    }

    @Test
    public void noDragOutsideManualOrder() {
        // Sort 1 is the colour order the sort dialog stores, so manual dragging is off.
        new MNRepository(app).putSettingInt("sort", 1);
        GridLayout grid = grid(launch(), 0);

        assertFalse(grid.getChildAt(0).findViewById(R.id.cell_image).performLongClick());
    }

    @Test
    public void ratePromptOpensAfterTwentyStartsUntilAnswered() {
        // With 19 stored, the 20th start opens nothing and the 21st starts RateActivity.
        new MNRepository(app).putSettingInt("rate", 19);   // 19 starts so far
        MainActivity activity = launch();     // 20th start
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Each restart closes the previous activity so only one controller is live.
        close();

        activity = launch();                  // 21st start
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertNotNull(rate);
        assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
        close();

        RateActivity rateActivity = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
        // Closing the rate screen counts as an answer: it finishes, and the next start opens
        // nothing.
        rateActivity.findViewById(R.id.alarm_close_button).performClick();
        assertTrue(rateActivity.isFinishing());

        activity = launch();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upgradeShowsUpdatedDialogOnce() {
        // The notice must only follow a stored older version, not a first install.
        launch();                             // a fresh install shows no notice
        assertNull(ShadowDialog.getLatestDialog());
        close();

        // A stored version of 95 makes the next start behave as an upgrade.
        new MNRepository(app).putSettingInt("version", 95);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.update_to) + " " + BuildConfig.VERSION_NAME,
                ((TextView) dialog.findViewById(R.id.mn_dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.new_version),
                ((TextView) dialog.findViewById(R.id.mn_dialog_message)).getText().toString());
        // The positive button dismisses the notice and stores BuildConfig.VERSION_CODE as the
        // version, so the third start shows nothing.
        dialog.findViewById(R.id.mn_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(BuildConfig.VERSION_CODE, new MNRepository(app).getSettingInt("version", 0));
        close();

        // Forgets the earlier dialog, so a null from getLatestDialog really means no new notice.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
