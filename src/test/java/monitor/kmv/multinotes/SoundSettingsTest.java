/*
 * Tests the alarm sound panel together with the alarm that uses its settings. Each test launches
 * MainActivity, waits for the Settings tab by its text, opens the sound panel and changes one
 * setting. Where the alarm matters, fireReminder inserts a one-time reminder, schedules it through
 * Signal, fires the scheduled PendingIntent and builds the AlarmActivity that gets started. Shadow
 * media players, the audio service and the vibrator record what the preview and the alarm did.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import monitor.kmv.multinotes.alarm.AlarmActivity;
import monitor.kmv.multinotes.alarm.Signal;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** Alarm sound settings: track, duration and vibration as the alarm uses them. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The database is a process-wide singleton and the settings outlive a test: each test gets fresh ones. */
    @After
    public void tearDown() throws Exception {
        // Drops the listener so players created in later tests are not added to this test's list.
        ShadowMediaPlayer.setCreateListener(null);
        app.getSharedPreferences("settings", 0).edit().clear().commit();
        MainScreenBase.resetDatabase(app);
    }

    private static void settle() {
        // Idles the main looper five times because work run on one pass can post more work.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View findText(View v, String text) {
        // contentEquals compares the CharSequence itself, so styled text still matches; the first
        // match in depth-first order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Launcher start, Settings tab, sound panel: the sound dialog's view. */
    private View openSoundSettings(MainActivity activity) {
        View tab = null;
        // Polls up to 300 times with 10 ms sleeps between misses, so the tab gets about three
        // seconds to appear before the assert fails.
        for (int i = 0; i < 300 && tab == null; i++) {
            settle();
            tab = findText(activity.getWindow().getDecorView(), activity.getString(R.string.settings));
            if (tab == null) SystemClock.sleep(10);
        }
        assertNotNull("no Settings tab", tab);
        ((View) tab.getParent()).performClick();
        settle();
        activity.findViewById(R.id.set_sound).performClick();
        settle();
        Fragment sound = activity.getSupportFragmentManager().findFragmentByTag("sound");
        assertNotNull("sound settings not opened", sound);
        return sound.requireView();
    }

    private MainActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        // setup runs create, start and resume, so the UI is ready when the activity is returned.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** A one-time reminder of a new note fires: the alarm window the receiver opens. */
    private AlarmActivity fireReminder() throws Exception {
        MNViewModel vm = new MNViewModel(app);
        Note n = new Note();
        n.notetxt = "Reminder";
        n.text_span = n.title_span = "";
        n.boardid = 1;
        // Due one minute from now so that Signal schedules it in the future.
        n.timer = System.currentTimeMillis() + 60_000L;
        n.timer_type = -1;
        n.timer_val = 1;
        long id = vm.insert(n);
        new Signal(app, n.timer, id).Start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Sending the shadow's next scheduled PendingIntent runs the receiver as the system alarm
        // would.
        alarms.peekNextScheduledAlarm().operation.send();
        settle();
        // The receiver starts AlarmActivity; its intent is taken from the shadow application and
        // used to build the activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
    }

    @Test
    public void pickedTrackAndDurationAreUsedByAlarm() throws Exception {
        Uri track = Uri.parse("content://media/internal/audio/media/42");
        // Registers the track as 5000 ms long, since the shadow player rejects data sources it has
        // no media info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, track),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        MainActivity activity = launch();
        View sound = openSoundSettings(activity);

        // the user turns the duration wheel to 3 minutes
        NumberPicker duration = sound.findViewById(R.id.set_alarm_dur);
        // setValueInternal with notify set to true fires the value-change listener as a user
        // scroll would, which a plain setValue does not.
        ReflectionHelpers.callInstanceMethod(duration, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 3),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));

        sound.findViewById(R.id.pick_alarm_track).performClick();
        // The track button starts the system ringtone picker for a result; the chosen URI is fed
        // back as if the user picked it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, track));
        settle();
        // Play becomes enabled once a track is stored.
        assertTrue(sound.findViewById(R.id.play_alarm).isEnabled());

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every player created from here on, so the alarm's player is the last one in the
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AlarmActivity alarm = fireReminder();
        assertEquals(DataSource.toDataSource(app, track), players.get(players.size() - 1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        // Three minutes on the wheel reach the alarm as 3 × 60000 = 180000 ms.
        assertEquals(3 * 60000, (int) ReflectionHelpers.getField(alarm, "mDur"));
        alarm.findViewById(R.id.alarm_close_button).performClick();
    }

    @Test
    public void previewWithoutStoredVolumePlaysAtStreamVolume() throws Exception {
        Uri track = Uri.parse("content://media/internal/audio/media/42");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, track),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Set before launch; a preview with no stored volume must leave the stream at 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        MainActivity activity = launch();
        View sound = openSoundSettings(activity);
        sound.findViewById(R.id.pick_alarm_track).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, track));
        settle();

        sound.findViewById(R.id.play_alarm).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void storedTrackGoneShowsNone() {
        // Stores a track URI with no media info registered, so the panel cannot resolve it.
        new MNViewModel(app).putSoundTrek(Uri.parse("content://media/internal/audio/media/77"));
        View sound = openSoundSettings(launch());
        // An unresolved stored track is shown as NONE and playback stays disabled.
        assertEquals("NONE", ((TextView) sound.findViewById(R.id.name_alarm_trek)).getText().toString());
        assertTrue(!sound.findViewById(R.id.play_alarm).isEnabled());
    }

    @Test
    public void vibrateOnMakesAlarmVibrate() throws Exception {
        MainActivity activity = launch();
        View sound = openSoundSettings(activity);
        sound.findViewById(R.id.vibro_check).performClick();

        AlarmActivity alarm = fireReminder();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Pattern 0, 100, 50: no delay, 100 ms on, 50 ms off.
        assertArrayEquals(new long[]{0, 100, 50}, shadowOf(vibrator).getPattern());

        alarm.findViewById(R.id.alarm_close_button).performClick();
        // Closing the alarm stops the vibration.
        assertTrue(!shadowOf(vibrator).isVibrating());
    }
}
