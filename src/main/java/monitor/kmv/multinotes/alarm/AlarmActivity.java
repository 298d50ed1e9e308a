/*
 * Shows a fired reminder for one note, loaded by the id in the launching intent, and runs its
 * sound, vibration and auto-close timer. onCreate sets the stream volume, fills and colours the
 * text, moves a repeating reminder's time forward and rearms it through Signal, then starts the
 * timer and the MediaPlayer. exit() is the shared shutdown path used by the close, open and back
 * actions, the timer and a picked new time: it stops playback, timer and vibration, saves the
 * note, restores the volume and removes the task. onDestroy repeats that cleanup for windows
 * closed another way.
 */
package monitor.kmv.multinotes.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import monitor.kmv.editlib.TextViewRich;
import monitor.kmv.multinotes.DateTimePickerFragment;
import monitor.kmv.multinotes.MainActivity;
import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.NoteColor;

public class AlarmActivity extends AppCompatActivity
        implements DateTimePickerFragment.EditDialogListener {

    /**
     * Boolean argument key, set to true in the bundle that the reset button hands to
     * DateTimePickerFragment.
     */
    public static final String ACTIVITY_FLAG = "from_activity";

    /**
     * The saved, overridden and restored volume all use this one stream, so the restore always
     * hits the stream that was changed.
     */
    private static final int STREEM = AudioManager.STREAM_MUSIC;

    private Uri mUri;
    /**
     * Time in milliseconds after which the timer calls exit().
     */
    private int mDur;
    private Vibrator mVibrator;

    private MediaPlayer mMediaPlayer;

    /**
     * mSaveVol is the stream level read before the override and written back on exit; mVol is the
     * level applied.
     */
    private int mSaveVol, mVol;
    private AudioManager audioManager;
    private Timer mTimer;
    private ImageButton mCloseButton;
    private ImageButton mOpenButton;
    private ImageButton mResetButton;
    private ImageButton mMuteButton;
    private MNViewModel mViewModel;
    private ScrollView mScroll;
    private TextViewRich mText;
    private Note mNote;
    private View mListTop;
    private LinearLayout mResetLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);
        // A missing extra gives id 0; if no note is found the activity finishes before the volume,
        // timer or player are touched, which is why onDestroy checks audioManager for null.
        long noteId = getIntent().getLongExtra(Signal.NOTE_ID, 0L);
        mNote = mViewModel.getNoteById(noteId);
        if (mNote == null) {
            finish();
            return;
        }

        audioManager = (AudioManager) getApplicationContext().
                getSystemService(Context.AUDIO_SERVICE);

        // The volume is only overridden when the user chose a custom level. mSaveVol is restored
        // in exit() and onDestroy() under the same condition. A negative stored level means keep
        // the current level.
        if (!mViewModel.isDefaultVolume()) {
            mSaveVol = audioManager.getStreamVolume(STREEM);
            mVol = mViewModel.getSoundVolume();
            if (mVol < 0)
                mVol = mSaveVol;

            audioManager.setStreamVolume(STREEM, mVol, 0);
        }

        mDur = 60000;
        mUri = mViewModel.getSoundTrek();
        if (mUri == null) {
            mUri = getAlarmUri();
        }
        // The stored duration is in minutes, e.g. 2 gives 2 * 60000 = 120000 ms; 0 makes the timer
        // call exit() at once.
        mDur = mViewModel.getSoundDuration() * 60000;

        mScroll = findViewById(R.id.alarm_text_scroll);
        mText = findViewById(R.id.alarm_text_note);
        // When pass is set, only the text before the first '|' is shown, styled with title_span.
        if (mNote.pass) {
            // Limit 2 splits at the first '|' only, e.g. "a|b|c" gives "a" and "b|c".
            String[] tx = mNote.notetxt.split("\\|", 2);

            mText.setText(tx[0]);

            // A null span becomes empty so setSpan always receives a string.
            if (mNote.title_span == null) mNote.title_span = "";

            mText.setSpan(mNote.title_span);
        } else {
            // For checklist notes (type 1) the title and body are joined on separate lines, and no span
            // is applied.
            if (mNote.type == 1) {
                String[] tx = mNote.notetxt.split("\\|", 2);

                if (tx.length > 1) {
                    // For example "Shop|milk" shows as "Shop" and "milk" on two lines; any later
                    // '|' in the body stays as it is.
                    mText.setText(String.format("%s\n%s", tx[0], tx[1]));
                } else
                    mText.setText(mNote.notetxt);
            } else {
                mText.setText(mNote.notetxt);

                if (mNote.text_span == null) mNote.text_span = "";
                mText.setSpan(mNote.text_span);
            }
        }

        mListTop = findViewById(R.id.reminder_list_top);

        mCloseButton = findViewById(R.id.alarm_close_button);
        mCloseButton.setOnClickListener(view -> exit());

        mOpenButton = findViewById(R.id.alarm_open_button);
        // exit() runs first, so the note is saved and the sound stopped before MainActivity opens
        // with the note id and the ALARM extra.
        mOpenButton.setOnClickListener(v -> {

            exit();

            Intent intent = new Intent(AlarmActivity.this, MainActivity.class);
            intent.putExtra(Signal.NOTE_ID, mNote.id);
            intent.putExtra("monitor.kmv.multinotes.actions.ALARM", true);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // NEW_TASK is needed because exit() removes this activity's task; CLEAR_TOP drops any
            // activities above an existing MainActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        });

        mResetButton = findViewById(R.id.alarm_reset_button);
        // Silences everything before the picker opens; cancelling mTimer also removes the
        // auto-close, so the window waits for updateResult() or a close.
        mResetButton.setOnClickListener(v -> {
            if (mMediaPlayer != null) mMediaPlayer.stop();
            mTimer.cancel();
            if (mVibrator != null) mVibrator.cancel();

            DialogFragment newFragment = new DateTimePickerFragment();

            Bundle args = new Bundle();
            args.putLong("date_alarm", mNote.timer);
            args.putBoolean(AlarmActivity.ACTIVITY_FLAG, true);
            newFragment.setArguments(args);

            newFragment.show(getSupportFragmentManager(), "date");
        });

        mResetLayout = findViewById(R.id.reset_time_layout);
        // For a negative timer_type the reset controls are shown and timer is cleared to 0, which
        // exit() then saves; ReTiming skips notes whose timer is 0.
        if (mNote.timer_type < 0) {
            mResetLayout.setVisibility(View.VISIBLE);
            mNote.timer = 0L;
        } else {
            mResetLayout.setVisibility(View.GONE);
            // A recreated window (saved state) finds the time already moved on and armed.
            if (savedInstanceState == null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mNote.timer);

                // Adds timer_val steps to the old fire time, e.g. type 3 with timer_val 2 adds 14
                // days; a type outside 0 to 5 leaves the time unchanged.
                switch (mNote.timer_type) {
                    case 0:
                        calendar.add(Calendar.MINUTE, mNote.timer_val);
                        break;
                    case 1:
                        calendar.add(Calendar.HOUR, mNote.timer_val);
                        break;
                    case 2:
                        calendar.add(Calendar.DATE, mNote.timer_val);
                        break;
                    case 3:
                        calendar.add(Calendar.DATE, mNote.timer_val * 7);
                        break;
                    case 4:
                        calendar.add(Calendar.MONTH, mNote.timer_val);
                        break;
                    case 5:
                        calendar.add(Calendar.YEAR, mNote.timer_val);
                        break;
                }

                mNote.timer = calendar.getTimeInMillis();

                // The moved time is saved before the alarm is set, so the stored note and
                // AlarmManager hold the same next time.
                mViewModel.update(mNote);

                new Signal(AlarmActivity.this, mNote.timer, mNote.id).Start();
            }
        }


        mMuteButton = findViewById(R.id.alarm_mute_button);
        // Stops sound, timer and vibration but keeps the window open; the button is greyed and
        // disabled so it cannot be pressed again.
        mMuteButton.setOnClickListener(v -> {

            if (mMediaPlayer != null) mMediaPlayer.stop();
            mTimer.cancel();
            if (mVibrator != null) mVibrator.cancel();

            mMuteButton.setEnabled(false);
            mMuteButton.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_IN);

        });

        // Checklist notes (type 1) get the tile background and colour only the header strip; other
        // notes hide the strip and colour the scroll area and the font.
        if (mNote.type == 1) {
            mScroll.setBackground(ContextCompat.getDrawable(this, R.drawable.back_list_tile));
            mListTop.setBackground(NoteColor.Back(mViewModel.getNoteColors(mNote.color).colorBase));
        } else {
            mListTop.setVisibility(View.GONE);
            mScroll.setBackground(NoteColor.Back(mViewModel.getNoteColors(mNote.color).colorBase));
            mText.setTextColor(mViewModel.getNoteColors(mNote.color).colorFont);
        }

        if (mViewModel.isVibro()) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // 0 ms wait, 100 ms on, 50 ms off; repeat index 0 loops the pattern until cancel().
            long[] mVibratePattern = new long[]{0, 100, 50};

            mVibrator.vibrate(mVibratePattern, 0);
        }

        // The timer starts before playback, so the window still closes after mDur even if no
        // player can be created.
        startTimer();

        playSound();
    }

    /**
     * Tries the alarm, then notification, then ringtone default; returns null when none of the
     * three is set.
     */
    private Uri getAlarmUri() {
        Uri snd = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (snd == null) {

            snd = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (snd == null) {

                snd = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        return snd;
    }

    public void playSound() {
        // An earlier player is reset and released first, so repeated calls do not keep two players
        // alive.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mUri == null)
            mUri = getAlarmUri();

        // MediaPlayer.create returns null when the source cannot be prepared; the alarm is then
        // silent but the timer still closes it.
        mMediaPlayer = MediaPlayer.create(this, mUri);
        if (mMediaPlayer != null)
            mMediaPlayer.start();
    }

    /**
     * The TimerTask runs on the Timer's background thread, so exit() is posted to the UI thread
     * where the views and player live; the task fires once after mDur.
     */
    private void startTimer() {
        mTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                AlarmActivity.this.runOnUiThread(AlarmActivity.this::exit);
            }
        };
        mTimer.schedule(timerTask, mDur);
    }

    /**
     * Player and timer are nulled after release so onDestroy, which follows finishAndRemoveTask(),
     * skips them; finishAndRemoveTask() also drops the task from the recent list.
     */
    private void exit() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mViewModel.update(mNote);

        if (!mViewModel.isDefaultVolume()) audioManager.setStreamVolume(STREEM, mSaveVol, 0);

        if (mVibrator != null) mVibrator.cancel();

        finishAndRemoveTask();
    }

    /**
     * A window destroyed without exit(), e.g. on rotation or reclaim, still stops the sound, timer
     * and vibration and gives back the user's volume.
     */
    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (audioManager != null && !mViewModel.isDefaultVolume())
            audioManager.setStreamVolume(STREEM, mSaveVol, 0);
        if (mVibrator != null) mVibrator.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        exit();
        super.onBackPressed();
    }

    @Override
    public void updateResult(long date_alarm) {
        mNote.timer = date_alarm;
        if (date_alarm != 0L) {
            new Signal(AlarmActivity.this, mNote.timer, mNote.id).Start();
            exit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizes the window like a dialog pinned to the top: in portrait height is 1.3 × width,
        // e.g. 1080 gives 1404; in landscape width is divided by 1.2, e.g. 2400 gives 2000, and
        // height is the display height minus 70 px.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = (int) (1.3 * width);

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) (width / 1.2);
            height = display.getHeight() - 70;
        }

        Window window = getWindow();
        window.setLayout(width, height);
        window.setGravity(Gravity.TOP);
    }

}
