/*
 * Launches MainActivity with share intents and then reads the note database directly: each share
 * must create exactly one note on the board with order number 0, and any shared files must be
 * copied and recorded as Media rows of that note. The launch helper and app come from
 * MainScreenBase. editBoard makes the boards list emit again, so a share imported a second time
 * would show up as a duplicate note. A nested ContentProvider serves a picture whose display name
 * carries a folder prefix, to check how the copy is named and where it lands.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** Text or files shared by another app become one new note on the first board. */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest extends MainScreenBase {

    private List<Note> notesWithText(String text) {
        // Keeps only notes whose whole text equals the given string, so the counts in the tests
        // expose duplicate imports.
        List<Note> found = new ArrayList<>();
        for (Note note : MNDatabase.getDatabase(app).noteDao().getAll())
            if (text.equals(note.notetxt)) found.add(note);
        return found;
    }

    /** Renames a board, so the boards list is emitted again. */
    private void editBoard(MainActivity activity) {
        // Uses the activity's own view model, so the update reaches the data the activity
        // observes.
        MNViewModel vm = new ViewModelProvider(activity).get(MNViewModel.class);
        Board board = vm.getByNumOrd(2);
        board.title = "Office";
        vm.update(board);
        // Runs queued main-thread work so observers get the new boards list before the test counts
        // notes.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sharedTextBecomesOneNoteAndOpensEditor() {
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Buy milk"));

        List<Note> shared = notesWithText("Buy milk");
        assertEquals(1, shared.size());
        // The note must belong to the board at order number 0.
        assertEquals(MNDatabase.getDatabase(app).boardDao().getByNum(0).id, shared.get(0).boardid);
        // The editor is opened for the new note.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("note"));

        editBoard(activity);
        // A second boards emission must not import the share again.
        assertEquals(1, notesWithText("Buy milk").size());

        // send-to with only an address, no type
        launch(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:ann@example.com"))
                .putExtra(Intent.EXTRA_TEXT, "Call Ann"));
        // No MIME type is set, yet EXTRA_TEXT alone still yields one note.
        assertEquals(1, notesWithText("Call Ann").size());
    }

    @Test
    public void sharedImageBecomesOneNoteWithItsFile() throws IOException {
        File picture = new File(app.getFilesDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // A content URI from the app's FileProvider authority, in the form another app would pass
        // it.
        Uri uri = FileProvider.getUriForFile(app, "monitor.kmv.multinotes.provider", picture);

        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_TEXT, "Holiday"));
        // Re-emits the boards list after launch so a repeated import would show as a second note.
        editBoard(activity);

        List<Note> shared = notesWithText("Holiday");
        assertEquals(1, shared.size());
        List<Media> media = MNDatabase.getDatabase(app).mediaDao().getListByNoteId(shared.get(0).id);
        assertEquals(1, media.size());
        assertEquals(MNViewModel.MEDIA_TYPE_PHOTO, media.get(0).type);
        File copy = new File(media.get(0).path);
        assertTrue(copy.exists());
        // The media path points at a copy holding the four bytes written above.
        assertEquals(4, copy.length());

        // several files, one without an extension, and no list of their types
        File scan = new File(app.getFilesDir(), "scan");
        try (FileOutputStream out = new FileOutputStream(scan)) {
            out.write(new byte[]{1, 2});
        }
        ArrayList<Uri> uris = new ArrayList<>(List.of(uri,
                FileProvider.getUriForFile(app, "monitor.kmv.multinotes.provider", scan)));
        launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).putExtra(Intent.EXTRA_TEXT, "Trip"));
        shared = notesWithText("Trip");
        assertEquals(1, shared.size());
        // Both files, including the one without an extension, are attached to the single Trip
        // note.
        assertEquals(2, MNDatabase.getDatabase(app).mediaDao().getListByNoteId(shared.get(0).id).size());
    }

    /** A gallery app whose provider names its picture with the album folder in front. */
    public static class GalleryProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Answers every query with one DISPLAY_NAME row whose value includes a folder segment.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Camera/beach.png"});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the bytes of beach.png in the app's files directory, whatever URI is asked
            // for.
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "beach.png"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sharedPictureNamedWithItsAlbumIsCopiedIntoPictures() throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "beach.png"))) {
            out.write(new byte[]{5, 6, 7});
        }
        // Registers the provider under the authority of the stream URI below, so the resolver
        // reaches it.
        Robolectric.setupContentProvider(GalleryProvider.class, "com.example.gallery");
        launch(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "Beach")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery/beach")));

        List<Media> media = MNDatabase.getDatabase(app).mediaDao().getListByNoteId(notesWithText("Beach").get(0).id);
        assertEquals(1, media.size());
        File copy = new File(media.get(0).path);
        // The folder prefix is dropped: the copy is named beach.png and sits in a directory named
        // Pictures.
        assertEquals("beach.png", copy.getName());
        assertEquals(Environment.DIRECTORY_PICTURES, copy.getParentFile().getName());
        // The copy holds the three bytes the provider served.
        assertEquals(3, copy.length());
    }

    @Test
    public void sendMultipleWithoutFilesCreatesNothing() {
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*"));

        // Only the notes present at launch remain, because neither streams nor text came with the
        // intent, and no editor opens.
        assertEquals(2, MNDatabase.getDatabase(app).noteDao().getAll().size());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("note"));
    }
}
