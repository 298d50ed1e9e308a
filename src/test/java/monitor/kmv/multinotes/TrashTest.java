/*
 * Robolectric tests of the trash, built on the launch, grid, cellText, page and close helpers and
 * the app field inherited from MainScreenBase. A note reaches the trash in one of two ways: the
 * editor's delete button followed by a yes to its question, or setting status 1 directly through
 * the view model. Results are checked both in the database through NoteDao and in the grid shown
 * on the Trash page. The trashTime setting decides whether a delete goes to the trash at all, and
 * how old a trashed note may get before a start removes it.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import monitor.kmv.multinotes.database.Dao.NoteDao;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.database.MNRepository;
import monitor.kmv.multinotes.ui.main.GridFrame;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** Delete to trash, the Trash page, restore, delete for good, empty, clean-up by age. */
@RunWith(RobolectricTestRunner.class)
public class TrashTest extends MainScreenBase {
    /**
     * Used for the pager position and for the grid and page lookups.
     */
    private static final int TRASH_PAGE = 4;    // three boards, Settings, Trash

    private NoteDao notes() {
        // Reads go straight to the database, so the assertions see what was stored rather than
        // what is drawn.
        return MNDatabase.getDatabase(app).noteDao();
    }

    /** Taps a note in a grid, answers the editor's button and its question with yes. */
    private void openAndAnswer(MainActivity activity, GridLayout grid, int index, int button) {
        // The click goes to the cell's image view, which opens the editor dialog tagged note.
        grid.getChildAt(index).findViewById(R.id.cell_image).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment editor = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("note");
        assertNotNull(editor);
        editor.requireView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // The editor's action is confirmed through the question dialog it shows.
        yes();
    }

    private void yes() {
        // Takes the most recently shown dialog, so this must be called right after the action that
        // showed the question.
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.mn_dialog_positive).performClick();
        ShadowLooper.idleMainLooper();
    }

    private GridLayout trashPage(MainActivity activity) {
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(TRASH_PAGE, false);
        ShadowLooper.idleMainLooper();
        return grid(activity, TRASH_PAGE);
    }

    /** Moves a note to the trash the way the editor does. */
    private void trash(MainActivity activity, Note note) {
        MNViewModel vm = new ViewModelProvider(activity).get(MNViewModel.class);
        // Status 1 puts a note on the Trash page. Restoring brings it back to 0, as
        // restoreAndDeleteForGoodFromTrashPage asserts.
        note.status = 1;
        vm.update(note);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deleteInEditorMovesNoteToTrashPage() {
        MainActivity activity = launch();
        GridLayout board = grid(activity, 0);
        String text = cellText(board, 0, 0);

        openAndAnswer(activity, board, 0, R.id.note_button_delete);

        // The board's grid drops to one cell, and the note stays in the database as the only
        // deleted entry.
        assertEquals(1, grid(activity, 0).getChildCount());
        List<Note> trashed = notes().getDeletedList();
        assertEquals(1, trashed.size());
        assertEquals(text, trashed.get(0).notetxt);
        GridLayout trash = trashPage(activity);
        assertEquals(1, trash.getChildCount());
        assertEquals(text, cellText(trash, 0, 0));
    }

    @Test
    public void deleteWithRetentionOffDeletesForGood() {
        // trashTime 0 is stored before launch, so the delete removes the note outright: one note
        // is left and none is in the trash.
        new MNRepository(app).putSettingInt("trashTime", 0);
        MainActivity activity = launch();
        GridLayout board = grid(activity, 0);

        openAndAnswer(activity, board, 0, R.id.note_button_delete);

        assertEquals(1, notes().getAll().size());
        assertEquals(0, notes().getDeletedList().size());
    }

    @Test
    public void restoreAndDeleteForGoodFromTrashPage() {
        MainActivity activity = launch();
        List<Note> seeded = notes().getAll();
        trash(activity, seeded.get(0));
        trash(activity, seeded.get(1));
        GridLayout trash = trashPage(activity);
        assertEquals(2, trash.getChildCount());

        // The cell's note id is read before the cell leaves the grid.
        long restoredId = ((GridFrame) trash.getChildAt(0)).getNoteId();
        openAndAnswer(activity, trash, 0, R.id.note_button_ok);
        // Answering ok on a trashed note restores it, and the trash grid updates in place.
        assertEquals(0, notes().getById(restoredId).status);
        assertEquals(1, trash.getChildCount());

        long goneId = ((GridFrame) trash.getChildAt(0)).getNoteId();
        openAndAnswer(activity, trash, 0, R.id.note_button_delete);
        assertNull(notes().getById(goneId));
        assertEquals(0, trash.getChildCount());
        // Only the restored note remains in the database.
        assertEquals(1, notes().getAll().size());
    }

    @Test
    public void trashButtonEmptiesTrash() {
        MainActivity activity = launch();
        // Every note is moved to the trash; the assertions expect two.
        for (Note note : notes().getAll()) trash(activity, note);
        GridLayout trash = trashPage(activity);
        assertEquals(2, trash.getChildCount());

        View button = page(activity, TRASH_PAGE).requireView().findViewById(R.id.clear_trash_fab);
        button.performClick();
        ShadowLooper.idleMainLooper();
        // The confirmation must show the clear-trash warning before yes empties the trash.
        assertEquals(app.getString(R.string.clear_trash_warn), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.mn_dialog_message)).getText().toString());
        yes();

        // No notes remain in the database, and the trash grid is empty.
        assertEquals(0, notes().getAll().size());
        assertEquals(0, trash.getChildCount());
    }

    @Test
    public void startRemovesTrashOlderThanRetention() {
        MainActivity activity = launch();       // retention 1: one day
        List<Note> seeded = notes().getAll();
        trash(activity, seeded.get(0));
        trash(activity, seeded.get(1));
        // The activity is closed before the note is aged, so the following launch is the start
        // that runs the clean-up.
        close();
        Note old = notes().getById(seeded.get(0).id);
        // Two days before now is 2 × 86,400,000 = 172,800,000 ms, beyond the one-day retention.
        // The other trashed note keeps its recent datemod and must survive.
        old.datemod = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        notes().update(old);

        launch();

        assertNull(notes().getById(old.id));
        assertNotNull(notes().getById(seeded.get(1).id));
    }
}
