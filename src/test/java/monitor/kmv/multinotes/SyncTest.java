/*
 * Robolectric tests for the data-and-sync settings panel and Google Drive sync. They run against a
 * DriveServer started in setUp, whose URL is passed through the multinotes.drive.url system
 * property. setUp prepares a validated network, initialises WorkManager and clears the statically
 * cached view-model factory before it starts MainActivity. tearDown stops the server and clears
 * the WorkManager statics so the next test can initialise it again. Sync runs as WorkManager work
 * on other threads: tests get the work id from the view model or from the unique work name, poll
 * it with await, and then read the server's files back.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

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
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import drivestub.DriveServer;
import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** Data and sync settings, and Google Drive sync, against the Drive stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private Application app;
    private DriveServer server;
    /**
     * start() replaces the controller, and activity and vm follow it. The second-device part of a
     * test calls start() again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MNViewModel vm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before the activity is built. Otherwise ViewModelProvider would reuse a factory
        // bound to an earlier test's application.
        resetViewModelFactory();
        // A validated connection, as WorkManager's network constraint asks for.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // On a device androidx.startup's provider initialises WorkManager; Robolectric starts no providers.
        WorkManager.initialize(app, new Configuration.Builder().build());
        server = new DriveServer(0, null);
        server.start();
        // Set before start() so the property is already present when the activity and its sync
        // work run. tearDown clears it.
        System.setProperty("multinotes.drive.url", server.getUrl());
        start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("multinotes.drive.url");
        MainScreenBase.resetDatabase(app);
        // Cleared last, after the database reset, so the next setUp can call
        // WorkManager.initialize without hitting an existing instance.
        resetWorkManager();
    }

    private void start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        activity = controller.get();
        // Room delivers the boards from its own thread.
        for (int i = 0; i < 200 && tabs().getTabCount() == 0; i++) {
            idle();
            Thread.sleep(10);
        }
        vm = new ViewModelProvider(activity).get(MNViewModel.class);
    }

    /** The view-model factory is kept statically with the first test's application. */
    private static void resetViewModelFactory() throws Exception {
        Field f = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        // With the static set to null, the next factory request builds a fresh factory for the
        // current application.
        f.set(null, null);
    }

    /** WorkManager keeps its instance in static fields too; each test's application gets its own. */
    private static void resetWorkManager() throws Exception {
        // Both static instance fields are nulled; leaving either would keep the previous test's
        // WorkManager.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.tabs);
    }

    /** Settings tab → the data panel (set_db). */
    private View openSyncSettings() {
        // The settings tab follows the boards, so with 3 boards it is tab index 3.
        tabs().getTabAt(vm.getBoardsList().size()).select();
        idle();
        activity.findViewById(R.id.set_db).performClick();
        idle();
        // The data panel is a dialog fragment tagged db.
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("db");
        assertNotNull(f);
        return f.requireView();
    }

    /** Signs in through the panel: the account picker answers with a local account. */
    private void signIn(View panel) {
        panel.findViewById(R.id.sign_in).performClick();
        // The sign-in click must start an activity for result. Its intent is answered with
        // RESULT_OK and an account name, as an account picker would answer.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.org"));
        idle();
        assertEquals("me@example.org", ((TextView) panel.findViewById(R.id.account_name)).getText().toString());
    }

    private static WorkInfo await(UUID id) throws Exception {
        WorkManager wm = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // Up to 600 polls 50 ms apart, about 30 seconds. isFinished is true for succeeded, failed
        // and cancelled, so callers check the state themselves.
        for (int i = 0; i < 600; i++) {
            idle();
            // get() blocks on the future. A null result is tolerated and simply polled again.
            WorkInfo info = wm.getWorkInfoById(id).get();
            if (info != null && info.getState().isFinished()) {
                // One more idle lets main-thread observers of the finished state run before the
                // caller asserts.
                idle();
                return info;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("sync did not finish");
    }

    /**
     * Collects every uploaded file with that name, decoded as UTF-8. The list size is the number
     * of uploaded objects of that kind.
     */
    private List<String> driveTexts(String name) {
        return server.files().stream().filter(e -> name.equals(e.name))
                .map(e -> new String(server.content(e.id), StandardCharsets.UTF_8)).collect(Collectors.toList());
    }

    @Test
    public void switchesAreStoredAndTheMainScreenFollows() throws InterruptedException {
        int tabCount = tabs().getTabCount();
        View panel = openSyncSettings();
        // The search button starts hidden and must appear once find_enable is toggled.
        assertEquals(View.GONE, activity.findViewById(R.id.find_button).getVisibility());

        panel.findViewById(R.id.find_enable).performClick();
        panel.findViewById(R.id.sort_enable).performClick();
        panel.findViewById(R.id.gd_sync).performClick();
        panel.findViewById(R.id.sd_storage).performClick();
        ((Spinner) panel.findViewById(R.id.trash_time)).setSelection(0);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.find_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sort_button).getVisibility());
        assertTrue(vm.isGDSync());
        assertTrue(vm.isSDStorage());
        assertEquals(0, vm.getTrashTime());

        // Closing the panel rebuilds the tabs. The loop waits up to about two seconds for the
        // count to change.
        panel.findViewById(R.id.back_arrow).performClick();
        for (int i = 0; i < 200 && tabs().getTabCount() == tabCount; i++) {
            idle();
            Thread.sleep(10);
        }
        // Without retention there is no trash tab.
        assertEquals(tabCount - 1, tabs().getTabCount());
    }

    @Test
    public void syncNowUploadsAndASecondDeviceGetsTheSameData() throws Exception {
        Board garden = new Board();
        garden.title = "Garden";
        garden.icon = 24;
        // A numord one past the current board count places the new board after the existing ones.
        garden.numord = vm.getBoardsList().size() + 1;
        garden.id = vm.insert(garden);
        Note note = new Note();
        note.notetxt = "Buy a boat";
        note.boardid = garden.id;
        note.date = note.datemod = System.currentTimeMillis();
        note.id = vm.insert(note);
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "boat.jpg");
        // Four known bytes. They are compared byte for byte after upload and again after download
        // on the second device.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        Media media = new Media();
        media.type = 1;
        media.path = photo.getAbsolutePath();
        media.noteid = note.id;
        media.datemod = System.currentTimeMillis();
        vm.insert(media);

        View panel = openSyncSettings();
        signIn(panel);
        panel.findViewById(R.id.sync_now).performClick();
        // The click must publish a work id through getSyncAllId, and await returns once that work
        // finishes.
        assertEquals(WorkInfo.State.SUCCEEDED, await(vm.getSyncAllId().getValue()).getState());

        // The expected counts cover the data present at start plus the board, note and media
        // inserted above.
        assertEquals(4, driveTexts("board.txt").size());
        assertEquals(3, driveTexts("note.txt").size());
        assertEquals(1, driveTexts("media.txt").size());
        assertTrue(driveTexts("note.txt").stream().anyMatch(t -> t.contains("Buy a boat")));
        // The photo is stored on the server under its own file name.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, server.content(server.files().stream()
                .filter(e -> "boat.jpg".equals(e.name)).findFirst().get().id));
        // The "synced" dialog follows the work's state, which WorkManager delivers from its own thread.
        boolean synced = false;
        for (int i = 0; i < 200 && !synced; i++) {
            idle();
            synced = ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(R.id.mn_dialog_message))
                    .anyMatch(t -> t != null && app.getString(R.string.general_synced).contentEquals(t.getText()));
            Thread.sleep(10);
        }
        assertTrue(synced);

        // A second device: a fresh install with the same account and the same Drive.
        controller.pause().stop().destroy();
        MainScreenBase.resetDatabase(app);
        app.deleteDatabase("multinotes_database");
        app.getSharedPreferences("settings", 0).edit().clear().commit();
        start();
        panel = openSyncSettings();
        panel.findViewById(R.id.sync_now).performClick();
        assertEquals(WorkInfo.State.SUCCEEDED, await(vm.getSyncAllId().getValue()).getState());

        List<Board> boards = vm.getBoardsList();
        // Its own example boards are linked to the first device's, not doubled.
        assertEquals(4, boards.size());
        Board got = boards.stream().filter(b -> b.title.equals("Garden")).findFirst().get();
        // The first note of the downloaded Garden board must carry the text written on the first
        // device.
        Note boat = vm.getListNotesInBoard(got.id, true).get(0);
        assertEquals("Buy a boat", boat.notetxt);
        List<Media> medias = vm.getListMediasInNote(boat.id);
        assertEquals(1, medias.size());
        // The media path points to a file written during download, and its bytes must match the
        // original.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(medias.get(0).path).toPath()));
    }

    @Test
    public void editingANoteWithSyncOnUpdatesItsDriveCopy() throws Exception {
        View panel = openSyncSettings();
        signIn(panel);
        // gd_sync is switched on so that the later note update is expected to enqueue its own
        // upload work.
        panel.findViewById(R.id.gd_sync).performClick();
        panel.findViewById(R.id.sync_now).performClick();
        // The full sync is awaited first, so its uploads are finished before the edit.
        await(vm.getSyncAllId().getValue());

        Note note = vm.getNotes().get(0);
        note.notetxt = "Changed on this phone";
        vm.update(note);
        // The per-note work is looked up by the unique name syncObject2- plus the note id. The
        // test expects at least one entry.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("syncObject2-" + note.id).get();
        assertEquals(WorkInfo.State.SUCCEEDED, await(work.get(0).getId()).getState());

        // The server must now hold a note file with the edited text.
        assertTrue(driveTexts("note.txt").stream().anyMatch(t -> t.contains("Changed on this phone")));
        assertFalse(server.files().isEmpty());
    }
}
