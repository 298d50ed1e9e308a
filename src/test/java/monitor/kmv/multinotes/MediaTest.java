package monitor.kmv.multinotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.media.MediaViewActivity;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** Note media (issue 7, J7): add, show and delete media from the note editor's media popup. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private Application app;
    private MainActivity main;
    private NoteDialog note;
    private MNViewModel vm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        vm = new MNViewModel(app);
    }

    @After
    public void tearDown() throws Exception {
        MNDatabase.getDatabase(app).close();
        Field f = MNDatabase.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until cond holds (Room's LiveData arrives from its own thread). */
    private static void await(String what, BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, cond.getAsBoolean());
    }

    /** Taps the first note of the board page and returns its editor. */
    private void openNote() throws InterruptedException {
        View cell = main.getWindow().getDecorView().findViewById(R.id.cell_image);
        assertNotNull("a note on the board", cell);
        cell.performClick();
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof NoteDialog) note = (NoteDialog) f;
        assertNotNull("note editor open", note);
    }

    /** Media popup item: 0 map, 1 document, 2 voice, 3 video, 4 photo. */
    private void popupItem(int index) throws InterruptedException {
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

    @Test
    public void photoFromCameraIsStoredAndShownInStrip() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);

        openNote();
        popupItem(4);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaViewActivity.class.getName(), viewer.getComponent().getClassName());

        ActivityController<MediaViewActivity> vc = Robolectric.buildActivity(MediaViewActivity.class, viewer).setup();
        MediaViewActivity media = vc.get();
        org.robolectric.shadows.ShadowActivity.IntentForResult shot = shadowOf(media).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera app writes the picture to the content URI it was handed.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(media).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        settle();

        List<Media> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).type);
        await("thumbnail in the strip", () -> strip().getChildCount() == 1);
        ImageButton thumb = (ImageButton) strip().getChildAt(0);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
        Bitmap bmp = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        System.out.println("THUMB " + bmp.getWidth() + "x" + bmp.getHeight());
    }
}
