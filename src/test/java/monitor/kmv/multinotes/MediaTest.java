/*
 * Tests of the media popup in the note editor. setUp opens the first stored note in AddActivity
 * with the OPEN_NOTE action and the note id extra, then keeps the NoteDialog it shows. Each test
 * adds one kind of media, either through the popup (camera photo, voice, document, map point) or
 * by inserting a Media row directly. It plays the outside app by writing files or handing back
 * results, then checks the note's Media rows, the files in the app's external storage and the
 * buttons in the media strip. The type values asserted are 1 photo, 2 voice, 3 document, 4 video
 * and 5 location. Here Room runs on its own thread, so settle and await poll the main looper with
 * short sleeps.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.media.AudioDialog;
import monitor.kmv.multinotes.media.MapActivity;
import monitor.kmv.multinotes.media.MediaViewActivity;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** Note media: add, show and delete media from the note editor's media popup. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private Application app;
    /**
     * The host activity; the editor dialog and the media dialogs all live in its fragment manager.
     */
    private AddActivity main;
    private NoteDialog note;
    private MNViewModel vm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider caches its roots per process; each Robolectric test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        vm = new MNViewModel(app);
        // The note is opened the way a widget or notification opens it.
        Intent open = new Intent("monitor.kmv.multinotes.ACTION.OPEN_NOTE").setClass(app, AddActivity.class)
                .putExtra("monitor.kmv.multinotes.NOTEID", vm.getNotes().get(0).id);
        main = Robolectric.buildActivity(AddActivity.class, open).setup().get();
        // shown settles first, then returns the first fragment of the type, or fails the test.
        note = shown(NoteDialog.class);
    }

    @After
    public void tearDown() throws Exception {
        MainScreenBase.resetDatabase(app);
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds of idle with 10 ms sleeps; unlike await it stops after a fixed time
        // whatever has arrived.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until cond holds (Room's LiveData arrives from its own thread). */
    private static void await(String what, BooleanSupplier cond) throws InterruptedException {
        // At most 300 rounds of 10 ms, about three seconds; it stops early once cond holds, and
        // the final assert reports what never arrived.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, cond.getAsBoolean());
    }

    /** Media popup item: 0 map, 1 document, 2 voice, 3 video, 4 photo. */
    private void popupItem(int index) throws InterruptedException {
        // Each call opens a fresh popup from the media button, so the latest dialog is that popup;
        // its items are the children of the first view inside the content frame.
        note.requireView().findViewById(R.id.note_button_media).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof MNPopup);
        ViewGroup content = popup.findViewById(android.R.id.content);
        ViewGroup column = (ViewGroup) content.getChildAt(0);
        column.getChildAt(index).performClick();
        settle();
    }

    private LinearLayout strip() {
        return note.requireView().findViewById(R.id.media_scroll);
    }

    private List<Media> rows() {
        return vm.getListMediasInNote(noteId());
    }

    private long noteId() {
        return note.requireArguments().getLong("note_id");
    }

    /** Newest file of a media folder in the app's storage. */
    private File newest(String dir) {
        // listFiles gives null for a missing folder, which the assertion turns into a failure; on
        // equal timestamps the later-listed file wins because of the >= comparison.
        File[] files = new File(app.getExternalFilesDir(null), dir).listFiles();
        assertNotNull(files);
        File last = null;
        for (File f : files) if (last == null || f.lastModified() >= last.lastModified()) last = f;
        return last;
    }

    private <T extends Fragment> T shown(Class<T> kind) throws InterruptedException {
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f)) return kind.cast(f);
        fail(kind.getSimpleName() + " not shown");
        return null;
    }

    private static void confirm() {
        // Presses the positive button of whichever dialog opened last, so it must be called right
        // after the action that shows the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.mn_dialog_positive).performClick();
    }

    /** Installs an app for the action, as a camera or a share target. */
    private void installApp(String action, String type) throws Exception {
        // The DEFAULT category is what implicit startActivity intents require, so without it the
        // fake app would not resolve; the data type narrows the filter only when one is given.
        ComponentName comp = new ComponentName("com.example.app", "com.example.app." + action);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(comp);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(comp, filter);
    }

    /** With a camera app there, the photo item opens the viewer, which starts the camera. */
    private ActivityController<MediaViewActivity> openCamera() throws Exception {
        installApp(MediaStore.ACTION_IMAGE_CAPTURE, null);
        popupItem(4);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaViewActivity.class.getName(), viewer.getComponent().getClassName());
        // Hands back the controller, not the activity, so a test can recreate the viewer.
        return Robolectric.buildActivity(MediaViewActivity.class, viewer).setup();
    }

    @Test
    public void photoFromCameraIsStoredAndShownInStrip() throws Exception {
        MediaViewActivity media = openCamera().get();
        ShadowActivity.IntentForResult shot = shadowOf(media).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera app writes the picture to the content URI it was handed.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 400 by 200 JPEG through the output URI, which lands in a file under Pictures.
        try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // receiveResult matches the pending request by its intent and delivers RESULT_OK.
        shadowOf(media).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        settle();

        List<Media> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).type);
        assertEquals(newest("Pictures").getAbsolutePath(), rows.get(0).path);
        await("thumbnail in the strip", () -> strip().getChildCount() == 1);
        ImageButton thumb = (ImageButton) strip().getChildAt(0);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
        // Scaled into the 40 dp box, keeping the 2:1 shape of the picture.
        Bitmap bmp = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // The box in pixels. The 2:1 picture scales to full width and half height: at density 1
        // that is 40 by 20.
        int box = (int) (40 * app.getResources().getDisplayMetrics().density);
        assertEquals(box, bmp.getWidth());
        assertEquals(box / 2, bmp.getHeight());
    }

    @Test
    public void photoShotWhileViewerIsRecreatedLandsInTheFilePreparedForIt() throws Exception {
        ActivityController<MediaViewActivity> viewer = openCamera();
        ShadowActivity.IntentForResult shot = shadowOf(viewer.get()).getNextStartedActivityForResult();
        // The screen turns while the camera app is open.
        viewer.recreate();
        ShadowActivity.IntentForResult next;
        // Drains everything the recreated viewer started; none of it may be a second camera
        // launch.
        while ((next = shadowOf(viewer.get()).getNextStartedActivityForResult()) != null)
            assertNotEquals("camera started again", MediaStore.ACTION_IMAGE_CAPTURE, next.intent.getAction());
        // Delivered to the new instance with the original request code.
        shadowOf(viewer.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, new Intent());
        settle();

        // Exactly one file in Pictures shows the photo went to the file prepared before the
        // recreate, with no second file created.
        assertEquals(1, new File(app.getExternalFilesDir(null), "Pictures").list().length);
        assertEquals(newest("Pictures").getAbsolutePath(), rows().get(0).path);
    }

    @Test
    public void voiceNoteIsRecordedSavedAndOpensForPlayback() throws Exception {
        // Granted up front so recording starts without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        popupItem(2);
        View rec = shown(AudioDialog.class).requireView();
        // Starting a recording creates its output file in Music, which newest then picks up.
        rec.findViewById(R.id.rec_voice).performClick();
        // What the microphone gives lands in the recorder's output file.
        File take = newest("Music");
        Files.write(take.toPath(), new byte[]{1, 2, 3, 4});
        rec.findViewById(R.id.stop_voice).performClick();
        // Closing the dialog saves the take as a type 2 row.
        rec.findViewById(R.id.button_back).performClick();
        settle();

        List<Media> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).type);
        assertEquals(take.getAbsolutePath(), rows.get(0).path);
        await("voice button in the strip", () -> strip().getChildCount() == 1);

        // Its button opens the dialog in playback mode: seek bar shown, delete offered.
        strip().getChildAt(0).performClick();
        View play = shown(AudioDialog.class).requireView();
        assertEquals(View.VISIBLE, play.findViewById(R.id.time_seek).getVisibility());
        assertTrue(play.findViewById(R.id.sound_button_del).isEnabled());
    }

    /** What the microphone gives lands in the newest take's file: five seconds of sound. */
    private void microphone() throws Exception {
        // The MediaInfo gives ShadowMediaPlayer a 5000 ms duration for this path with no
        // preparation delay, so playback can advance.
        File take = newest("Music");
        Files.write(take.toPath(), new byte[]{1, 2, 3, 4});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @Test
    public void retakePlaysFromItsStartAndStopGoesBackToStart() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        popupItem(2);
        View dlg = shown(AudioDialog.class).requireView();
        SeekBar seek = dlg.findViewById(R.id.time_seek);
        View rec = dlg.findViewById(R.id.rec_voice), stop = dlg.findViewById(R.id.stop_voice);
        // A first take is heard, then thrown away for a new one of about a second.
        rec.performClick();
        microphone();
        stop.performClick();
        rec.performClick();
        stop.performClick();
        dlg.findViewById(R.id.sound_button_del).performClick();
        rec.performClick();
        microphone();
        Thread.sleep(1000);
        settle();
        stop.performClick();

        rec.performClick(); // play
        await("playback running", () -> seek.getProgress() > 0);
        // A value under 1000 shows playback began near the new take's start rather than carrying
        // over the first take's position.
        assertTrue("started at " + seek.getProgress(), seek.getProgress() < 1000);
        await("half a second played", () -> seek.getProgress() >= 500);
        rec.performClick(); // pause
        stop.performClick();
        // After pause, stop returns the seek bar to 0.
        assertEquals(0, seek.getProgress());
    }

    @Test
    public void pickedDocumentIsCopiedListedAndOpened() throws Exception {
        File src = new File(app.getExternalFilesDir(null), "Download/report.pdf");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), "%PDF-1.4 test".getBytes());
        // The URI comes from the app's own FileProvider authority, whose paths have to cover this
        // Download folder.
        Uri picked = FileProvider.getUriForFile(app, "monitor.kmv.multinotes.provider", src);

        popupItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The started intent is a chooser that wraps the GET_CONTENT request.
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        settle();

        List<Media> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).type);
        File copy = new File(rows.get(0).path);
        // The document is copied into Documents under its own name, and the copy's bytes match the
        // source.
        assertEquals(new File(app.getExternalFilesDir(null), "Documents/report.pdf"), copy);
        assertEquals("%PDF-1.4 test", new String(Files.readAllBytes(copy.toPath())));
        await("document button in the strip", () -> strip().getChildCount() == 1);

        strip().getChildAt(0).performClick();
        View doc = shown(DocDialog.class).requireView();
        assertEquals("report.pdf", ((TextView) doc.findViewById(R.id.doc_name)).getText().toString());
        doc.findViewById(R.id.doc_button_open).performClick();
        // Opening goes through a chooser too; the wrapped VIEW intent's type follows the .pdf
        // extension.
        Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    /**
     * Opens the map MapActivity was asked for, taps it dx, dy px off the centre, confirms, and hands
     * the result back to the note. Returns the address line the map showed.
     */
    private String pickOnMap(ShadowActivity.IntentForResult pick, float dx, float dy) throws Exception {
        assertEquals(MapActivity.class.getName(), pick.intent.getComponent().getClassName());
        MapActivity mapAct = Robolectric.buildActivity(MapActivity.class, pick.intent).setup().get();
        settle();
        View map = mapAct.findViewById(R.id.map);
        // Offsets are taken from the map view's centre; DOWN and UP at the same point 50 ms apart
        // make a tap.
        float x = map.getWidth() / 2f + dx, y = map.getHeight() / 2f + dy;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Read before confirming, to compare with the address part of the saved row.
        String shown = ((TextView) mapAct.findViewById(R.id.address_text)).getText().toString();
        mapAct.findViewById(R.id.coord_ok).performClick();
        confirm();
        assertTrue(mapAct.isFinishing());
        // Robolectric does not pass results between activities built separately, so the map's
        // result code and intent are handed to AddActivity by hand.
        shadowOf(main).receiveResult(pick.intent, shadowOf(mapAct).getResultCode(), shadowOf(mapAct).getResultIntent());
        settle();
        return shown;
    }

    @Test
    public void locationChosenOnMapComesBackAsType5() throws Exception {
        popupItem(0);
        // A tap up and right of the centre picks a point north-east of the start (0, 0).
        String shown = pickOnMap(shadowOf(main).getNextStartedActivityForResult(), 40, -40);

        List<Media> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(5, rows.get(0).type);
        // "lat|lon|address", the address line Android's Geocoder found (none here).
        String[] parts = rows.get(0).path.split("\\|", -1);
        assertEquals(3, parts.length);
        double lat = Double.parseDouble(parts[0]);
        // A negative dy is upward, so the tap lands north-east and both coordinates come out
        // positive.
        assertTrue(lat > 0);
        assertTrue(Double.parseDouble(parts[1]) > 0);
        assertEquals(shown, parts[2]);
        await("location button in the strip", () -> strip().getChildCount() == 1);

        // Its button shows the point again; a point confirmed there replaces it.
        strip().getChildAt(0).performClick();
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        // Reopening passes the stored latitude back as COORD_LAT, compared exactly.
        assertEquals(lat, again.intent.getDoubleExtra(MapActivity.COORD_LAT, 0), 0);
        // A tap 40 px below the centre picks a lower latitude, which replaces the old point
        // instead of adding a second row.
        pickOnMap(again, 0, 40);
        rows = rows();
        assertEquals(1, rows.size());
        assertTrue(Double.parseDouble(rows.get(0).path.split("\\|")[0]) < lat);
    }

    @Test
    public void leavingMapStopsLocationUpdates() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        popupItem(0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, pick).setup();
        settle();
        // The first child of the map view is the my-location button.
        View myLocation = ((ViewGroup) map.get().findViewById(R.id.map)).getChildAt(0);
        myLocation.performClick();
        myLocation.performClick();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // At least one location listener is registered with LocationManager while the map is open.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        map.get().findViewById(R.id.coord_cancel).performClick();
        map.pause().stop().destroy();
        // After cancel and full teardown no listener may remain.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void videoPageIsSharedAsVideo() throws Exception {
        installApp(Intent.ACTION_SEND, "video/*");
        File video = new File(app.getExternalFilesDir(null), "Movies/v.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        Media m = new Media();
        m.noteid = noteId();
        // Type 4 marks the row as a video.
        m.type = 4;
        m.path = video.getAbsolutePath();
        m.id = vm.insert(m);
        // The strip fills from the database, so the inserted row appears only after LiveData
        // delivers it.
        await("video in the strip", () -> strip().getChildCount() == 1);

        strip().getChildAt(0).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        MediaViewActivity media = Robolectric.buildActivity(MediaViewActivity.class, viewer).setup().get();
        settle();
        media.findViewById(R.id.image_button_share).performClick();
        Intent chooser = shadowOf(media).getNextStartedActivity();
        assertNotNull("nothing shared", chooser);
        // Sharing starts a chooser whose wrapped intent carries the video MIME type.
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void deletingPhotoInViewerRemovesRowAndFile() throws Exception {
        File photo = new File(app.getExternalFilesDir(null), "Pictures/p.jpg");
        photo.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        Media m = new Media();
        m.noteid = noteId();
        m.type = 1;
        m.path = photo.getAbsolutePath();
        m.id = vm.insert(m);
        await("thumbnail in the strip", () -> strip().getChildCount() == 1);

        strip().getChildAt(0).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        // The viewer is told which row to show through the media_id extra.
        assertEquals(m.id, viewer.getLongExtra("media_id", -1));
        MediaViewActivity media = Robolectric.buildActivity(MediaViewActivity.class, viewer).setup().get();
        settle();
        // Copy to the gallery runs without the old storage permission, never granted on this Android.
        media.findViewById(R.id.image_button_gal).performClick();
        TextView copied = ShadowDialog.getLatestDialog().findViewById(R.id.mn_dialog_message);
        assertNotNull("copy did nothing", copied);
        // The gallery copy reports success in a message dialog that has to be confirmed before
        // delete can be pressed.
        assertEquals(app.getString(R.string.image_copied), copied.getText().toString());
        confirm();
        media.findViewById(R.id.image_button_del).performClick();
        confirm();
        settle();

        assertNull(vm.getMediaById(m.id));
        // Added in this session (not in the opening snapshot), so its file goes too.
        assertFalse(photo.exists());
        await("strip emptied", () -> strip().getChildCount() == 0);
    }

    @Test
    public void missingFileOpensNoFileDialogWhichDeletesTheRow() throws Exception {
        Media m = new Media();
        m.noteid = noteId();
        m.type = 4;
        // Points at a file that is never created, so the strip shows a placeholder and a tap opens
        // NoFileDialog.
        m.path = new File(app.getExternalFilesDir(null), "Movies/gone.mp4").getAbsolutePath();
        m.id = vm.insert(m);
        await("placeholder in the strip", () -> strip().getChildCount() == 1);

        strip().getChildAt(0).performClick();
        View dlg = shown(NoFileDialog.class).requireView();
        // Deleting there needs a confirmation, after which the row is gone and the strip empties.
        dlg.findViewById(R.id.doc_button_del).performClick();
        confirm();
        settle();

        assertNull(vm.getMediaById(m.id));
        await("strip emptied", () -> strip().getChildCount() == 0);
    }
}
