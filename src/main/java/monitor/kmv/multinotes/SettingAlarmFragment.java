/*
 * Dialog for the alarm sound settings: duration, track, volume, default-volume flag and vibration
 * flag, each written to MNViewModel as soon as it changes. onCreateView records the current
 * music-stream volume in mSaveVol, applies the stored alarm volume to that stream and wires the
 * controls. A MediaPlayer previews the chosen track on the same stream. mStatus is 2 while a
 * preview runs and 0 after stop or release. onPause releases the player and puts the stream volume
 * back to mSaveVol.
 */
package monitor.kmv.multinotes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.io.IOException;
import java.util.Objects;

import monitor.kmv.multinotes.ui.main.MNViewModel;

public class SettingAlarmFragment extends DialogFragment {
    private AudioManager audioManager;

    private ImageButton mBoardsList;
    private ImageButton mPickAlarmTrack;
    private ImageButton mPlayAlarm;
    private ImageButton mStopAlarm;
    private TextView mNameAlarmTrek;
    private Uri mUriAlarm;
    private Ringtone mRingtone;
    /**
     * Request code matched in onActivityResult to recognise the ringtone picker's answer.
     */
    private static final int PICK_SOUND_ALARM = 778;
    /**
     * Every volume read and write, and the preview player, use this one stream.
     */
    private static final int STREEM = AudioManager.STREAM_MUSIC;
    private NumberPicker mSetAlarmDur;
    private SeekBar mVolumeAlarm;
    private static final int REQUEST_STORAGE = 22;
    private int mSaveVol;
    private MNViewModel mViewModel;
    private CheckBox mDefVol;
    private CheckBox mVibro;
    private MediaPlayer mMediaPlayer;
    private int mStatus;
    private boolean mPermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this dialog through ViewModelProvider(this).
        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_alarm_setting,
                container, false);

        // A player exists from the start, but the play handler releases it and builds a fresh one
        // for each preview.
        mMediaPlayer = new MediaPlayer();

        audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        // mSaveVol holds the stream volume from before this dialog changed it. onPause writes it
        // back, and it is also the fallback when no alarm volume is stored.
        mSaveVol = audioManager.getStreamVolume(STREEM); // save volume

        mSetAlarmDur = v.findViewById(R.id.set_alarm_dur);
        // Duration choices run from 1 to 10; the stored value is shown, and each change is saved
        // at once.
        mSetAlarmDur.setMinValue(1);
        mSetAlarmDur.setMaxValue(10);
        mSetAlarmDur.setValue(mViewModel.getSoundDuration());

        mSetAlarmDur.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mViewModel.putSoundDuration(newVal);
            }
        });

        mPlayAlarm = v.findViewById(R.id.play_alarm);
        mStopAlarm = v.findViewById(R.id.stop_alarm);
        mNameAlarmTrek = v.findViewById(R.id.name_alarm_trek);
        mUriAlarm = mViewModel.getSoundTrek();
        // With no stored track, or one that can no longer be read, the title reads "NONE" and
        // play/stop are disabled, so the play handler is not reached with a null URI.
        mRingtone = mUriAlarm == null ? null : RingtoneManager.getRingtone(
                requireActivity().getApplicationContext(), mUriAlarm);
        if (mRingtone != null) {
            mNameAlarmTrek.setText(mRingtone.getTitle(requireActivity()));
        } else {
            mNameAlarmTrek.setText("NONE");
            mPlayAlarm.setEnabled(false);
            mStopAlarm.setEnabled(false);
        }

        mVolumeAlarm = v.findViewById(R.id.volume_alarm);
        // The slider's range equals the stream's maximum, so its progress is a stream volume
        // index. A stored value below zero means none was saved yet: with a stream at 7 and
        // nothing stored, the slider starts at 7.
        mVolumeAlarm.setMax(audioManager.getStreamMaxVolume(STREEM));
        int vol = mViewModel.getSoundVolume();
        if (vol < 0) vol = mSaveVol; // init
        mVolumeAlarm.setProgress(vol);
        // The stream takes the alarm volume as soon as the dialog opens, not only during a
        // preview.
        audioManager.setStreamVolume(STREEM, vol, 0);

        mPickAlarmTrack = v.findViewById(R.id.pick_alarm_track);
        // Any preview is released before leaving for the picker. Without the permission the
        // request goes out first, and onRequestPermissionsResult opens the picker once it is
        // granted. From Android 10 on the storage permission is neither declared nor needed.
        mPickAlarmTrack.setOnClickListener(v12 -> {
            releaseMP();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && ContextCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            } else {
                startActivityForResult(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER), PICK_SOUND_ALARM);
            }
        });

        mVolumeAlarm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging changes the stream only while a preview plays; otherwise only the
                // slider moves.
                if (mStatus == 2) {
                    audioManager.setStreamVolume(STREEM, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is stored only when a drag ends. setProgress in onCreateView does not
                // call this, so opening the dialog saves nothing.
                mViewModel.putSoundVolume(seekBar.getProgress());
            }
        });

        mPlayAlarm.setOnClickListener(v1 -> {
            // Any earlier preview is freed first. mUriAlarm is either the stored track or the last
            // one picked.
            releaseMP();
            try {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(requireActivity(), mUriAlarm);
                mMediaPlayer.setAudioStreamType(STREEM);

                //volume
                int vol1 = mViewModel.getSoundVolume();
                // The preview plays at the stored volume, or at the saved stream volume when none is stored.
                if (vol1 < 0) vol1 = mSaveVol;
                audioManager.setStreamVolume(STREEM, vol1, 0);
                // mStatus becomes 2 before prepare, so slider moves apply at once. An IOException
                // from setDataSource or prepare releases the player, which sets mStatus back to 0.
                mStatus = 2;
                mMediaPlayer.prepare();
                mMediaPlayer.start();

            } catch (IOException e) {
                releaseMP();
            }
        });

        mStopAlarm.setOnClickListener(v12 -> {
            if (mMediaPlayer == null) return;
            // The player stays allocated but stopped. The next play releases it and builds a new
            // one.
            mMediaPlayer.stop();
            mStatus = 0;
        });

        ImageButton back = v.findViewById(R.id.back_arrow);
        back.setOnClickListener(v13 -> dismiss());

        mDefVol = v.findViewById(R.id.volume_default_check);
        mDefVol.setChecked(mViewModel.isDefaultVolume());
        // Both checkboxes save their state on every toggle.
        mDefVol.setOnCheckedChangeListener((buttonView, isChecked) ->
                mViewModel.setDefaultVolume(isChecked));

        mVibro = v.findViewById(R.id.vibro_check);
        mVibro.setChecked(mViewModel.isVibro());
        mVibro.setOnCheckedChangeListener((buttonView, isChecked) ->
                mViewModel.setVibro(isChecked));

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result is handled, so cancelling keeps the current track. A URI
        // that RingtoneManager resolves is shown by title, enables play and stop, and is stored. A
        // null or unresolvable URI shows NONE, disables both buttons and stores null.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_SOUND_ALARM) {
            mUriAlarm = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (mUriAlarm != null) {
                mRingtone = RingtoneManager.getRingtone(requireActivity().getApplicationContext(), mUriAlarm);
                if (mRingtone != null) {
                    mNameAlarmTrek.setText(mRingtone.getTitle(requireActivity()));
                    mPlayAlarm.setEnabled(true);
                    mStopAlarm.setEnabled(true);
                    mViewModel.putSoundTrek(mUriAlarm);
                } else {
                    mNameAlarmTrek.setText("NONE");
                    mPlayAlarm.setEnabled(false);
                    mStopAlarm.setEnabled(false);
                    mViewModel.putSoundTrek(null);
                }
            } else {
                mNameAlarmTrek.setText("NONE");
                mPlayAlarm.setEnabled(false);
                mStopAlarm.setEnabled(false);
                mViewModel.putSoundTrek(null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only a granted storage request opens the picker. After a denial nothing happens until
        // pick is tapped again.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER), PICK_SOUND_ALARM);
        }
    }

    private void releaseMP() {
        // Returns at once when no player is held, so play, pick and onPause can call it
        // unconditionally. Nulling the field keeps later calls away from a released player.
        if (mMediaPlayer == null) return;
        try {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mStatus = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseMP();
        // The stream returns to its volume from when the view was created, whether or not a
        // preview ran.
        audioManager.setStreamVolume(STREEM, mSaveVol, 0);
    }

    @Override
    public void onResume() {
        Display displayMetrics = requireActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        displayMetrics.getSize(point);
        // In landscape the dialog takes two thirds of the display width, so 2400 px gives 1600. In
        // portrait it fills the width, and its height wraps the content. The window is sized
        // before super.onResume.
        int displayWidth = (int) (point.x / 1.5);
        int orientation = requireActivity().getResources().getConfiguration().orientation;
        int width = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? displayWidth : ViewGroup.LayoutParams.MATCH_PARENT;

        Objects.requireNonNull(this.requireDialog().getWindow()).setLayout(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }
}
