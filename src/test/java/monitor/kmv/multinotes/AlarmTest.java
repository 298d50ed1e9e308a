/*
 * Robolectric tests that drive the reminder feature end to end, partly through the real UI and
 * partly by writing notes straight into the database. Each test gets a fresh lifecycle factory and
 * view model in setUp and a fresh database in tearDown. Helpers pump the main looper and find
 * views and dialog fragments. openPicker reaches the date picker by tapping through the board and
 * the note dialog. fire() stands in for the system clock: it sends the PendingIntent of an alarm
 * recorded by the shadow AlarmManager, then builds the AlarmActivity that the receiver asked to
 * start. The tests check scheduling, closing one-time and repeating reminders, volume and
 * vibration handling across recreation, re-arming after boot, and the help page.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import monitor.kmv.multinotes.alarm.AlarmActivity;
import monitor.kmv.multinotes.alarm.ReTiming;
import monitor.kmv.multinotes.alarm.Signal;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** Reminders: picker, alarm clock, alarm window, repeat, reboot, help. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private Application app;
    private MNViewModel vm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // lifecycle keeps its first Application, and with it that test's settings
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // Built directly over the application rather than through a ViewModelProvider, so it is a
        // separate instance from any the activities use; it reads and writes the same database.
        vm = new MNViewModel(app);
    }

    /** The database is a process-wide singleton: each test gets a fresh one. */
    @After
    public void tearDown() throws Exception {
        MainScreenBase.resetDatabase(app);
    }

    /**
     * idle() runs only tasks already due, without moving the clock; five passes also catch tasks
     * posted by the tasks of an earlier pass.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ShadowAlarmManager alarms() {
        // The shadow records every alarm the app sets, with its trigger time and PendingIntent.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Depth-first walk of the view tree. isShown() is false when the view or any ancestor is not
     * visible, so cells on hidden pages are skipped.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }

    /**
     * Looks at top-level fragments and one level into each one's child manager; a tag nested
     * deeper is not found and fails the test with an AssertionError.
     */
    private static Fragment dialog(FragmentActivity activity, String tag) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tag.equals(f.getTag())) return f;
            Fragment c = f.getChildFragmentManager().findFragmentByTag(tag);
            if (c != null) return c;
        }
        throw new AssertionError("no fragment " + tag);
    }

    /** Launcher start, tap the first note of the board, tap its alarm: the picker is open. */
    private DialogFragment openPicker(MainActivity activity) {
        List<View> cells = new ArrayList<>();
        // Notes reach the grid asynchronously, so this polls up to 300 rounds, sleeping 10 ms
        // after each empty one, and stops at the first round that finds any cell.
        for (int i = 0; i < 300 && cells.isEmpty(); i++) {
            settle();
            collect(activity.getWindow().getDecorView(), R.id.cell_image, cells);
            if (cells.isEmpty()) SystemClock.sleep(10);
        }
        assertTrue("no note on the board", !cells.isEmpty());
        cells.get(0).performClick();
        settle();
        // The note editor is shown under the tag "note" and the reminder picker under "date".
        NoteDialog note = (NoteDialog) dialog(activity, "note");
        note.requireView().findViewById(R.id.alarm_note).performClick();
        settle();
        return (DialogFragment) dialog(activity, "date");
    }

    private MainActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * A timer of 0 means no reminder, as the boot test's expected list shows. The type/value pairs
     * used below are -1 for one time, 1 with value 2 for every two hours, and 3 with value 2 for
     * every two weeks.
     */
    private long addNote(String text, long timer, int type, int val) {
        Note n = new Note();
        n.notetxt = text;
        n.text_span = "";
        n.title_span = "";
        n.boardid = 1;
        n.timer = timer;
        n.timer_type = type;
        n.timer_val = val;
        // Created and modified dates start equal, at the current time.
        n.date = n.datemod = System.currentTimeMillis();
        // The returned row id is what Signal and the later lookups use.
        return vm.insert(n);
    }

    /** Sends the broadcast of the alarm armed for this time and starts what the receiver opens. */
    private ActivityController<AlarmActivity> fire(long time) throws Exception {
        // Matches on the exact trigger time; if several alarms share it, the last one listed wins.
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (a.triggerAtTime == time) alarm = a;
        }
        assertNotNull("no alarm at " + time, alarm);
        // Delivers the broadcast as the system would at the trigger time; the receiver is expected
        // to start AlarmActivity.
        alarm.operation.send();
        settle();
        // Pops the oldest activity start recorded since the last call.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the receiver opened nothing", started);
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        // Built from the intent the receiver sent, so the activity sees the extras the receiver
        // put in it.
        return Robolectric.buildActivity(AlarmActivity.class, started).setup();
    }

    @Test
    public void reminderSetInNoteIsScheduledAtThatTime() {
        MainActivity activity = launch();
        DialogFragment picker = openPicker(activity);
        View v = picker.requireView();

        Calendar when = Calendar.getInstance();
        // Tomorrow at 10:30 is always in the future, whatever time the test runs.
        when.add(Calendar.DATE, 1);
        ((DatePicker) v.findViewById(R.id.date_picker)).updateDate(
                when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = v.findViewById(R.id.time_spinner);
        time.setHour(10);
        time.setMinute(30);
        // when keeps its current seconds; the comparison below formats both times to the minute,
        // so the seconds do not matter.
        when.set(Calendar.HOUR_OF_DAY, 10);
        when.set(Calendar.MINUTE, 30);
        v.findViewById(R.id.alarm_button_ok).performClick();
        settle();

        NoteDialog note = (NoteDialog) dialog(activity, "note");
        // The picker's OK writes the chosen time back into the still-open note dialog; only the
        // note's own OK saves the note and arms the reminder.
        assertEquals("10:30", ((TextView) note.requireView().findViewById(R.id.alarm_time)).getText().toString());
        note.requireView().findViewById(R.id.note_button_ok).performClick();
        settle();

        // The reminder has to be set as an alarm clock, or getNextAlarmClock returns null and the
        // test fails.
        AlarmManager.AlarmClockInfo clock =
                ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
        assertNotNull(clock);
        assertEquals(DateFormat.format("yyyy-MM-dd kk:mm", when).toString(),
                DateFormat.format("yyyy-MM-dd kk:mm", clock.getTriggerTime()).toString());
    }

    @Test
    public void firedOneTimeReminderShowsNoteAndCloseClearsIt() throws Exception {
        long time = System.currentTimeMillis() + 3600_000L;
        // The stored text has a '|' between title and list; the alarm window is expected to show
        // it as a line break.
        long id = addNote("Dentist|\u2610 Call\n", time, -1, 1);
        Note list = vm.getNoteById(id);
        list.type = 1; // a checklist, in a colour that older versions used for text
        vm.update(list);
        // Arms the alarm that fire() looks up by the same time.
        new Signal(app, time, id).Start();

        AlarmActivity alarm = fire(time).get();
        assertEquals("Dentist\n\u2610 Call\n",
                ((TextView) alarm.findViewById(R.id.alarm_text_note)).getText().toString());
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.reminder_list_top).getVisibility());
        // A one-time reminder offers the reset-time controls; the repeating test below expects
        // them hidden.
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.reset_time_layout).getVisibility());

        alarm.findViewById(R.id.alarm_close_button).performClick();
        settle();
        assertTrue(alarm.isFinishing());
        // Closing a one-time reminder clears the note's timer to 0.
        assertEquals(0L, vm.getNoteById(id).timer);
    }

    @Test
    public void firedRepeatingReminderMovesOnByItsPeriod() throws Exception {
        Calendar when = Calendar.getInstance();
        // A Calendar is used so that adding 14 days below follows the calendar rather than a fixed
        // millisecond count.
        when.add(Calendar.HOUR, 1);
        long time = when.getTimeInMillis();
        // every 2 weeks
        long id = addNote("Water the plants", time, 3, 2);
        new Signal(app, time, id).Start();

        AlarmActivity alarm = fire(time).get();
        assertEquals(View.GONE, alarm.findViewById(R.id.reset_time_layout).getVisibility());
        alarm.findViewById(R.id.alarm_close_button).performClick();
        settle();

        when.add(Calendar.DATE, 14);
        // The next trigger is the first one plus exactly 14 days, and an alarm must be armed at
        // that same time.
        assertEquals(when.getTimeInMillis(), vm.getNoteById(id).timer);
        boolean armed = false;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (a.triggerAtTime == when.getTimeInMillis()) armed = true;
        }
        assertTrue("next repeat not armed", armed);
    }

    @Test
    public void rotatedAlarmWindowMovesOnOnceAndGivesBackVolumeWhenDestroyed() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The system volume is 5 and the app's own setting is 3; firing must switch to 3, and the
        // end of the window must restore 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        vm.putSoundVolume(3);
        vm.setVibro(true);
        long time = System.currentTimeMillis() + 3600_000L;
        // every 2 hours
        long id = addNote("Stretch", time, 1, 2);
        new Signal(app, time, id).Start();

        ActivityController<AlarmActivity> alarm = fire(time);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Recreation builds a new activity instance. The timer must move on only once: time +
        // 7,200,000 ms, not twice that.
        alarm.recreate();
        assertEquals(time + 2 * 3600_000L, vm.getNoteById(id).timer);
        // The system closes the window; no button was pressed.
        alarm.pause().stop().destroy();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Destroying the window must also stop any vibration it started.
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void afterBootEveryNoteWithReminderIsArmedAgain() {
        long t1 = System.currentTimeMillis() + 60_000L;
        // One minute ahead and one day (86,400,000 ms) ahead; the third note has no timer and must
        // not be armed.
        long t2 = System.currentTimeMillis() + 86_400_000L;
        addNote("one", t1, -1, 1);
        addNote("two", t2, 2, 1);
        addNote("none", 0L, -1, 1);

        // Restricted to the app's package so only its own boot receiver gets it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        settle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("boot started no service", service);
        assertEquals(ReTiming.class.getName(), service.getComponent().getClassName());
        // The service is built and run here by hand; its start was only recorded when the
        // broadcast was handled.
        Robolectric.buildService(ReTiming.class, service).create().startCommand(0, 1);

        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) times.add(a.triggerAtTime);
        List<Long> expected = new ArrayList<>();
        // Every note with a timer counts, including any already in a fresh database, so the alarm
        // count must match exactly: none missing and none extra.
        for (Note n : vm.getNotes()) if (n.timer != 0) expected.add(n.timer);
        assertTrue(times.contains(t1) && times.contains(t2));
        assertEquals(expected.size(), times.size());
    }

    @Test
    public void helpPageOpensFromPicker() throws Exception {
        MainActivity activity = launch();
        DialogFragment picker = openPicker(activity);
        picker.requireView().findViewById(R.id.pick_calendar_help).performClick();

        Intent help = shadowOf(app).getNextStartedActivity();
        // Skips other recorded starts until HelpActivity; an intent without a component is treated
        // as not a match.
        while (help != null && !HelpActivity.class.getName().equals(help.getComponent() == null ? null : help.getComponent().getClassName())) {
            help = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("help not opened", help);
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        WebView web = page.findViewById(R.id.help_body);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/en_remind.html", url);
        // Reads the asset directly to check that the loaded page is the reminder help.
        String html = new String(app.getAssets().open("en_remind.html").readAllBytes(), "UTF-8");
        assertTrue(html.contains("Repeat every"));
    }
}
