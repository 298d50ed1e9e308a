/*
 * Robolectric tests that call MNViewModel directly against the app's Room database, with no
 * screens involved. setUp builds a new view model over the running Application, and tearDown
 * resets the database singleton, so every test starts from a newly seeded database. LiveData
 * queries are read through value, which pumps the main looper until Room posts a result. Notes are
 * created through note, which keeps the generated row id so later update, lookup and delete calls
 * reach the same row. The tests cover first-start seeding, sort orders, the trash, checklist text
 * conversion, media import and renumbering.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.NoteListItem;

/** Data layer: Room database, repository and view model. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private Application app;
    private MNViewModel vm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The first view model built after a reset is the one that reports a new install, which
        // firstStartSeedsBoardsAndNotesOnce depends on.
        vm = new MNViewModel(app);
    }

    /** The database is a process-wide singleton: each test gets a fresh one. */
    @After
    public void tearDown() throws Exception {
        MainScreenBase.resetDatabase(app);
    }

    /** Waits for Room's LiveData to deliver a value on the main looper. */
    private static <T> T value(LiveData<T> live) throws InterruptedException {
        // Collects every value the observer receives, since Room runs the query on a background
        // thread and only posts the result to the main looper.
        List<T> got = new ArrayList<>();
        Observer<T> obs = got::add;
        live.observeForever(obs);
        // Waits at most 500 rounds of idle plus a 10 ms sleep, about five seconds, and stops as
        // soon as any value has arrived.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (got.isEmpty()) Thread.sleep(10);
        }
        // Removes the observer so this LiveData stops running queries for a test that has already
        // moved on.
        live.removeObserver(obs);
        assertFalse("no LiveData value", got.isEmpty());
        return got.get(got.size() - 1);
    }

    /**
     * Joins the note texts with a trailing comma, so a whole order can be checked in one string,
     * e.g. "a,b,c2,".
     */
    private static String texts(List<Note> notes) {
        StringBuilder sb = new StringBuilder();
        for (Note n : notes) sb.append(n.notetxt).append(',');
        return sb.toString();
    }

    private Note note(long board, String text, int color, long date, int numord) {
        Note n = new Note();
        n.boardid = board;
        n.notetxt = text;
        n.color = color;
        n.date = date;
        n.numord = numord;
        n.text_span = "";
        n.title_span = "";
        // Keeps the id returned by insert, so later vm.update(n) and getNoteById(n.id) reach the
        // stored row.
        n.id = vm.insert(n);
        return n;
    }

    @Test
    public void firstStartSeedsBoardsAndNotesOnce() throws Exception {
        // Seeding is expected to create three boards in this order, with the third at numord 3.
        List<Board> boards = value(vm.getBoards());
        assertEquals(3, boards.size());
        assertEquals(app.getString(R.string.example_board_title), boards.get(0).title);
        assertEquals(app.getString(R.string.work), boards.get(1).title);
        assertEquals(app.getString(R.string.family), boards.get(2).title);
        assertEquals(3, boards.get(2).numord);

        // The first board holds two example notes numbered 1 and 2, so getLastNote reports 2.
        List<Note> notes = vm.getListNotesInBoard(boards.get(0).id, true);
        assertEquals(2, notes.size());
        assertEquals(app.getString(R.string.example_note_text1), notes.get(0).notetxt);
        assertEquals(1, notes.get(0).numord);
        assertEquals(app.getString(R.string.example_note_text3), notes.get(1).notetxt);
        assertEquals(2, notes.get(1).numord);
        assertEquals(2, vm.getLastNote(boards.get(0).id));
        assertTrue(vm.isNewInstall());

        // A second view model over the same database must not seed again: it is no longer a new
        // install and there are still three boards.
        MNViewModel again = new MNViewModel(app);
        assertFalse(again.isNewInstall());
        assertEquals(3, again.getBoardCount());
    }

    @Test
    public void noteListsFollowSortOrderAndTrash() throws Exception {
        // Test data: colours a=1, b=2, c=0 and dates a=300, b=100, c=200. By colour with false
        // gives c2,a,b and true reverses it; by date with false gives b,c2,a and true reverses it.
        long board = vm.getByNumOrd(2).id;
        Note a = note(board, "a", 1, 300, 1);
        Note b = note(board, "b", 2, 100, 2);
        Note c = note(board, "c", 0, 200, 3);
        // The short sleep gives the update of c a later modification time than the inserts, so
        // getNotesInBoardByDateMod(board, true) lists c2 first. Only the first three characters
        // are compared.
        Thread.sleep(5);
        c.notetxt = "c2";
        vm.update(c);   // newest change
        assertEquals("c2", vm.getNoteById(c.id).notetxt);

        assertEquals("a,b,c2,", texts(value(vm.getNotesInBoard(board))));
        assertEquals("c2,a,b,", texts(value(vm.getNotesInBoardByColor(board, false))));
        assertEquals("b,a,c2,", texts(value(vm.getNotesInBoardByColor(board, true))));
        assertEquals("b,c2,a,", texts(value(vm.getNotesInBoardByDate(board, false))));
        assertEquals("a,c2,b,", texts(value(vm.getNotesInBoardByDate(board, true))));
        assertEquals("c2,", texts(value(vm.getNotesInBoardByDateMod(board, true))).substring(0, 3));

        // Once b is in the trash it leaves the board list and appears in getDeleted.
        // getListNotesInBoard with false still returns all three notes.
        b.status = MNViewModel.NOTE_STATUS_TRASH;
        vm.update(b);
        assertEquals("a,c2,", texts(value(vm.getNotesInBoard(board))));
        assertEquals("b,", texts(value(vm.getDeleted())));
        assertEquals(1, vm.getDeleteCount());
        assertEquals(3, vm.getListNotesInBoard(board, false).size());
        assertEquals(1, vm.findNote(-1, "c2", true).size());

        // Deleting b removes its row entirely, so the trash list is empty afterwards.
        vm.delete(b);
        assertEquals(0, vm.getDeletedList().size());
    }

    @Test
    public void checklistTextRoundTripKeepsStatesAndText() {
        // Uses the check states 0, 1, 2 and -1; all four must survive the round trip through text
        // with the same state and text.
        List<NoteListItem> items = Arrays.asList(new NoteListItem(0, "open"),
                new NoteListItem(1, "done"), new NoteListItem(2, "plain"), new NoteListItem(-1, "dropped"));
        String text = vm.NoteListToString(items, false);
        List<NoteListItem> back = vm.NoteStringToList(text, false);

        assertEquals(4, back.size());
        for (int i = 0; i < items.size(); i++) {
            assertEquals(items.get(i).check, back.get(i).check);
            assertEquals(items.get(i).text, back.get(i).text);
        }
        // the parsed list is the one being edited; splitting an item as NoteDialog does (one
        // object added below, then put back with the first part) keeps two items
        NoteListItem split = new NoteListItem(0, "rest");
        // After this insert the list has five items and the -1 item has moved from index 3 to
        // index 4, which is the one delNoteListItem(4) removes.
        vm.addNoteListItem(split, 1);
        split.text = "op";
        vm.putNoteListItem(split, 0);
        vm.delNoteListItem(4);
        // In the expected text, state 0 is written as ☐, state 1 as ☑, and state 2 as two spaces.
        assertEquals("\u2610 op\n\u2610 rest\n\u2611 done\n  plain\n",
                vm.NoteListToString(vm.getNoteList(), false));
    }

    @Test
    public void addMediaCopiesContentUriIntoAppStorage() throws Exception {
        // The source file sits in the cache directory and is handed over as a content Uri from the
        // app's FileProvider authority, as a picker would supply it.
        File src = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        Uri uri = FileProvider.getUriForFile(app, "monitor.kmv.multinotes.provider", src);
        long noteId = vm.getNotes().get(0).id;

        // The same Uri is added twice as "image" and once as audio. The expected media type of
        // "image" is MEDIA_TYPE_PHOTO.
        vm.addMedia(noteId, "image", uri);
        vm.addMedia(noteId, MNViewModel.MEDIA_TYPE_AUDIO, uri);
        vm.addMedia(noteId, "image", uri);

        List<Media> media = vm.getListMediasInNote(noteId);
        assertEquals(3, media.size());
        // Photos are expected to be copied with the same bytes into Pictures under the first
        // external files directory, and audio under Music.
        File pictures = new File(app.getExternalFilesDirs(null)[0], Environment.DIRECTORY_PICTURES);
        assertEquals(MNViewModel.MEDIA_TYPE_PHOTO, media.get(0).type);
        assertEquals(new File(pictures, "photo.jpg").getAbsolutePath(), media.get(0).path);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(media.get(0).path).toPath()));
        assertEquals(MNViewModel.MEDIA_TYPE_AUDIO, media.get(1).type);
        assertTrue(media.get(1).path.contains(Environment.DIRECTORY_MUSIC));
        // The second copy of photo.jpg into the same folder is expected to be named photo(1).jpg.
        assertEquals(new File(pictures, "photo(1).jpg").getAbsolutePath(), media.get(2).path);
    }

    @Test
    public void reorderWithoutListRenumbersInCurrentOrder() {
        // The notes start at numord 1, 4 and 9. reorderNotes with null closes the gaps to 1, 2, 3
        // and keeps their order.
        long board = vm.getByNumOrd(3).id;
        Note x = note(board, "x", 0, 0, 1);
        Note y = note(board, "y", 0, 0, 4);
        Note z = note(board, "z", 0, 0, 9);
        vm.reorderNotes(board, null);
        assertEquals(1, vm.getNoteById(x.id).numord);
        assertEquals(2, vm.getNoteById(y.id).numord);
        assertEquals(3, vm.getNoteById(z.id).numord);

        // boards stored in id order, shown in numord order: first and last swapped
        Board first = vm.getByNumOrd(1);
        Board work = vm.getByNumOrd(2);
        Board family = vm.getByNumOrd(3);
        // After the swap and the delete, family has numord 1 and first has 3. reorderBoards with
        // null must renumber them 1 and 2.
        first.numord = 3;
        family.numord = 1;
        vm.update(first);
        vm.update(family);
        vm.delete(work);
        vm.reorderBoards(null);
        assertEquals(1, vm.getById(family.id).numord);
        assertEquals(2, vm.getById(first.id).numord);
    }
}
