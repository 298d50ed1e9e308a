/*
 * Dialog fragment that records a new voice note into a fresh file, or plays back an existing audio
 * media record, and lets the user describe or delete it. onCreate picks the mode from the
 * arguments and prepares the Media object and file. onCreateView wires one main button whose
 * meaning follows the mOper state, plus a stop button, a seek bar and a delete button. A repeating
 * Timer ticks every 100 ms on the UI thread, advancing the shared mTime clock that the label
 * shows. onDestroy releases the recorder, player and timer, then inserts a newly recorded file or
 * removes an empty one, and saves a changed description.
 */
package monitor.kmv.multinotes.media;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import monitor.kmv.multinotes.MNDialog;
import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.StorageHelper;

public class AudioDialog extends DialogFragment {

    private MNViewModel mViewModel;
    private StorageHelper mSH;

    /**
     * True when creating a new recording, false when opening a stored media item by id; a missing
     * argument counts as a new recording.
     */
    private boolean mAdd;
    /**
     * Read from the arguments for stored items only; when set, the delete control and its label
     * are hidden.
     */
    private boolean mLock;
    private Media mMedia;
    private long mMediaId;
    private long mNoteId;
    private Timer mTimer;
    /**
     * Whether RECORD_AUDIO is granted; the main button starts recording only while this is true.
     */
    private boolean mPermission;
    private Dialog mDialog;

    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;

    /**
     * For a new recording this starts as an empty file, and its length in onDestroy decides
     * whether the take is kept or removed.
     */
    private File mFile;
    /**
     * Shared path for both the recorder and the player, set by createSoundFile or taken from the
     * stored media path.
     */
    private String mCurrentSoundPath;

    /**
     * State of the main button; NONE_RECORD and NONE_PLAY are the idle states of record mode and
     * play mode.
     */
    private int mOper;
    private static final int NONE_RECORD    = 0;
    private static final int RECORD         = 1;
    private static final int PLAY           = 2;
    private static final int RECORD_PAUSE   = 3;
    private static final int PLAY_PAUSE     = 4;
    private static final int NONE_PLAY      = 5;
    private static final int REQUEST_RECORD = 33;

    /**
     * Elapsed-time clock that starts at 0 and grows by 100 ms per timer tick; seek bar moves also
     * set it directly.
     */
    private GregorianCalendar mTime;
    private EditText mDesc;
    private SimpleDateFormat mFormatter;
    /**
     * Duration from the prepared player in milliseconds, also used as the seek bar maximum; it
     * stays 0 until playSound runs.
     */
    private int mDur;

    private ImageButton mRecButton;
    private ImageButton mStopButton;
    private ImageButton mDeleteButton;
    private ImageButton mBackButton;

    private SeekBar mTimeSeek;
    private TextView mSoundTime;

    /**
     * When true, deleting removes only the database record and leaves the file in place.
     */
    private boolean isOld;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
        mSH = new StorageHelper(requireActivity());

        Bundle arg = getArguments();

        if (arg != null) {
            mAdd = arg.getBoolean("new_audio", true);
            if (mAdd) {
                mNoteId = arg.getLong("monitor.kmv.multinotes.NOTEID");
                // The new Media row exists only in memory here; onDestroy inserts it once the file
                // holds data.
                mMedia = new Media();
                mMedia.type = MNViewModel.MEDIA_TYPE_AUDIO;
                mMedia.noteid = mNoteId;
                mMedia.description = "";
                try {
                    // createSoundFile also sets mCurrentSoundPath, which recordSound writes to; if
                    // it throws, mFile stays null and onDestroy skips the insert.
                    mFile = createSoundFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                mMediaId = arg.getLong("media_id");
                mLock = arg.getBoolean("note_lock");
                isOld = arg.getBoolean("is_old", false);
                // The stored record is loaded through the view model, and a null description
                // becomes empty so the equals check in onDestroy can run.
                mMedia = mViewModel.getMediaById(mMediaId);
                if (mMedia.description == null)
                    mMedia.description = "";
                mCurrentSoundPath = mMedia.path;
                mFile = new File(mCurrentSoundPath);
                mAdd = false;
            }
        }
        // Prints minutes, seconds and milliseconds, e.g. 65300 ms gives 01:05:300; there is no
        // hour field, so minutes wrap after an hour.
        mFormatter = new SimpleDateFormat("mm:ss:SS");
        mTime = (GregorianCalendar) GregorianCalendar.getInstance();
        mTime.setTimeInMillis(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RECORD) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                mPermission = true;
            } else {
                mPermission = false;
                if (mAdd) {
                    if (mDialog != null)
                        mDialog.dismiss();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mDialog = requireDialog();
        Objects.requireNonNull(mDialog.getWindow()).setDimAmount(0.5f);
        View v = inflater.inflate(R.layout.audio_dialog, parent);
        // Touches outside the dialog do not close it, so a stray tap does not end a recording
        // through onDestroy.
        mDialog.setCanceledOnTouchOutside(false);

        mBackButton = v.findViewById(R.id.button_back);
        mDeleteButton = v.findViewById(R.id.sound_button_del);
        mRecButton = v.findViewById(R.id.rec_voice);
        mStopButton = v.findViewById(R.id.stop_voice);
        mTimeSeek = v.findViewById(R.id.time_seek);
        mSoundTime = v.findViewById(R.id.sound_time);
        mDesc = v.findViewById(R.id.audio_desc);
        mDesc.setText(mMedia.description);

        // The check runs on every view creation; while a request is pending the record button does
        // nothing, and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            mPermission = false;
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD);
        } else {
            mPermission = true;
        }

        // New mode hides the seek bar and greys out delete and stop until a take exists; play mode
        // starts idle with delete available.
        if (mAdd) {
            mTimeSeek.setVisibility(View.GONE);
            mDeleteButton.setEnabled(false);
            mDeleteButton.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_IN);
            mStopButton.setEnabled(false);
            mStopButton.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_IN);
            mOper = NONE_RECORD;
            mRecButton.setImageResource(R.drawable.ic_record);
        } else {
            mOper = NONE_PLAY;
            mRecButton.setImageResource(R.drawable.ic_play);
            mDeleteButton.setEnabled(true);
            mDeleteButton.clearColorFilter();
        }

        mTimeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, from the user or from a timer tick, redraws the label,
                // treating progress as milliseconds.
                mTime.setTimeInMillis(progress);
                mSoundTime.setText(mFormatter.format(mTime.getTime()));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging stops the tick timer and pauses playback, so neither the clock nor the
                // player moves while the thumb is held.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (mPlayer != null)
                    mPlayer.pause();
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the player jumps to the chosen millisecond and resumes only if the
                // state is still PLAY, so a paused player stays paused at the new spot.
                if (mPlayer != null) {
                    mPlayer.seekTo(seekBar.getProgress());
                    if (mOper == PLAY) {
                        startTimer();
                        mPlayer.start();
                    }
                }
            }
        });

        // Each click moves mOper one step through the record or play states, and every click greys
        // out delete until stop or playback completion enables it again.
        mRecButton.setOnClickListener(v1 -> {
            switch (mOper) {
                case NONE_RECORD:
                    // Without permission the click is ignored and the state stays NONE_RECORD.
                    if (mPermission) {
                        mOper = RECORD;
                        mRecButton.setImageResource(R.drawable.ic_pause);
                        mStopButton.setEnabled(true);
                        mStopButton.clearColorFilter();
                        recordSound();
                    }
                    break;
                case RECORD:
                    // pause
                    mOper = RECORD_PAUSE;
                    mRecButton.setImageResource(R.drawable.ic_record);
                    // Cancelling the timer freezes the clock at the pause point; resuming from
                    // RECORD_PAUSE schedules a new timer.
                    mRecorder.pause();
                    if (mTimer != null)
                        mTimer.cancel();
                    break;
                case RECORD_PAUSE:
                    // resume
                    mOper = RECORD;
                    mRecButton.setImageResource(R.drawable.ic_pause);
                    mRecorder.resume();
                    startTimer();
                    break;
                case NONE_PLAY:
                    // start
                    mOper = PLAY;
                    mRecButton.setImageResource(R.drawable.ic_pause);
                    mStopButton.setEnabled(true);
                    mStopButton.clearColorFilter();
                    // playSound seeks to the current seek bar position, so a drag made while idle
                    // sets where playback begins.
                    playSound();
                    break;
                case PLAY:
                    // pause
                    mOper = PLAY_PAUSE;
                    mRecButton.setImageResource(R.drawable.ic_play);
                    mPlayer.pause();
                    releaseTimer();
                    break;
                case PLAY_PAUSE:
                    // resume
                    mOper = PLAY;
                    mRecButton.setImageResource(R.drawable.ic_pause);
                    mPlayer.start();
                    startTimer();
                    break;
                default:
                    break;
            }
            mDeleteButton.setEnabled(false);
            mDeleteButton.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_IN);
        });

        mStopButton.setOnClickListener((v12) -> {
            switch (mOper) {
                case RECORD:
                    // After recording stops, the seek bar is shown and the state moves to
                    // NONE_PLAY, so the same dialog can play back the new take from its start.
                    mTimeSeek.setVisibility(View.VISIBLE);
                    // releaseRecorder also cancels the tick timer.
                    releaseRecorder();
                    mTimeSeek.setProgress(0);
                    mTime.setTimeInMillis(0);
                    break;
                case RECORD_PAUSE:
                    mTimeSeek.setVisibility(View.VISIBLE);
                    releaseRecorder();
                    mTimeSeek.setProgress(0);
                    mTime.setTimeInMillis(0);
                    break;
                case PLAY:
                    releasePlayer();
                    mTime.setTimeInMillis(0);
                    mDeleteButton.setEnabled(true);
                    mDeleteButton.clearColorFilter();
                    mTimeSeek.setProgress(0);
                    mTime.setTimeInMillis(0);
                    break;
                case PLAY_PAUSE:
                    releasePlayer();
                    mTimeSeek.setProgress(0);
                    mTime.setTimeInMillis(0);
                    break;
                default:
                    break;
            }
            mRecButton.setImageResource(R.drawable.ic_play);
            mDeleteButton.setEnabled(true);
            mDeleteButton.clearColorFilter();
            mOper = NONE_PLAY;
        });

        if (mLock) {
            mDeleteButton.setVisibility(View.INVISIBLE);
            v.findViewById(R.id.textView8).setVisibility(View.INVISIBLE);
        }

        mDeleteButton.setOnClickListener(v13 -> {
            // In new mode delete discards the take and swaps in a fresh empty file, returning to
            // NONE_RECORD so the user can record again.
            if (mAdd)  {
                if (mFile != null) {
                    mFile.delete();
                    try {
                        mFile = createSoundFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mTimeSeek.setVisibility(View.GONE);
                    mDeleteButton.setEnabled(false);
                    mDeleteButton.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_IN);
                    mOper = NONE_RECORD;
                    mRecButton.setImageResource(R.drawable.ic_record);
                    mTime.setTimeInMillis(0);
                    mSoundTime.setText("");
                }
            } else {
                // Stored media needs a confirmation; on yes the file is removed unless isOld, then
                // the record is deleted and both dialogs close.
                MNDialog confirmDelete = new MNDialog(getContext());
                confirmDelete.setMessage(R.string.warn_del_sound);
                confirmDelete.setPositiveButton("yes", view -> {
                    if (!isOld)
                        mFile.delete();
                    mViewModel.delete(mMedia);
                    confirmDelete.dismiss();
                    mDialog.dismiss();
                });
                confirmDelete.setNegativeButton("no", view -> confirmDelete.dismiss());
                confirmDelete.show();
            }
        });

        mBackButton.setOnClickListener((v14) -> mDialog.dismiss());

        return v;
    }

    /**
     * Builds a fresh MediaRecorder that writes AMR wideband audio in a 3GPP container to
     * mCurrentSoundPath, then starts it together with the tick timer.
     */
    private void recordSound() {
        try {
            // Any earlier recorder is released first so that only one instance holds the
            // microphone.
            releaseRecorder();

            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            mRecorder.setOutputFile(mCurrentSoundPath);
            // A runtime recorder error warns the user and returns the dialog to NONE_RECORD with a
            // cleared clock and label.
            mRecorder.setOnErrorListener((mediaRecorder, i, i2) -> {
                MNDialog warn = new MNDialog(getContext());
                warn.setMessage(R.string.warn_error_record);
                warn.setPositiveButton("yes", view -> warn.dismiss());
                warn.show();
                releaseRecorder();
                mDeleteButton.setEnabled(false);
                mDeleteButton.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_IN);
                mOper = NONE_RECORD;
                mRecButton.setImageResource(R.drawable.ic_record);
                mTime.setTimeInMillis(0);
                mSoundTime.setText("");
            });

            mRecorder.prepare();
            mRecorder.start();
            startTimer();

        } catch (Exception e) {
            e.printStackTrace();
            // A recorder that could not start leaves the dialog in the initial record state, as on
            // a recorder error.
            MNDialog warn = new MNDialog(getContext());
            warn.setMessage(R.string.warn_error_record);
            warn.setPositiveButton("yes", view -> warn.dismiss());
            warn.show();
            releaseRecorder();
            mStopButton.setEnabled(false);
            mStopButton.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_IN);
            mOper = NONE_RECORD;
            mRecButton.setImageResource(R.drawable.ic_record);
        }
    }

    /**
     * Prepares a fresh player synchronously on mCurrentSoundPath, sizes the seek bar to the
     * duration, starts from the current seek bar position and starts the tick timer.
     */
    private void playSound() {
        try {
            releasePlayer();

            mPlayer = new MediaPlayer();
            mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mPlayer.setDataSource(mCurrentSoundPath);
            mPlayer.prepare();
            // Example: a 12500 ms file gives a seek bar range of 0 to 12500, where progress maps
            // directly to milliseconds.
            mDur = mPlayer.getDuration();
            mTimeSeek.setMax(mDur);
            mPlayer.seekTo(mTimeSeek.getProgress());
            mPlayer.start();
            startTimer();
            // When playback ends on its own, the dialog resets to NONE_PLAY at position zero, as
            // the stop button does.
            mPlayer.setOnCompletionListener(mediaPlayer -> {
                mRecButton.setImageResource(R.drawable.ic_play);
                releasePlayer();
                mDeleteButton.setEnabled(true);
                mDeleteButton.clearColorFilter();
                mTimeSeek.setProgress(0);
                mTime.setTimeInMillis(0);
                mOper = NONE_PLAY;
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no recorder exists; nulling the field keeps later calls, such as the one
     * in onDestroy, from releasing it twice.
     */
    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
            releaseTimer();
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            releaseTimer();
        }
    }

    /**
     * Cancelling and nulling lets the other paths test mTimer for null before they touch it.
     */
    private void releaseTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Creates a uniquely named empty file in the Music folder under the storage root given by
     * StorageHelper, creating the folder if needed, and stores its path in mCurrentSoundPath.
     */
    private File createSoundFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String soundFileName = "3GP_" + timeStamp + "_";
        File storageDir = new File(mSH.getExtStor(), Environment.DIRECTORY_MUSIC);
        if (!storageDir.exists())
            storageDir.mkdirs();
        // createTempFile inserts a random part between the prefix and the .ogg suffix, so two
        // files made in the same second still get different names.
        File sound = File.createTempFile(
                soundFileName,  /* prefix */
                ".ogg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentSoundPath = sound.getAbsolutePath();
        return sound;
    }

    /**
     * Schedules a tick every 100 ms, starting at once; each tick adds 100 ms to mTime on the UI
     * thread, so the shown time is a count of ticks, not a position read from the recorder or the
     * player.
     */
    private void startTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(requireActivity().getBaseContext() == null) {
                    return;
                }
                requireActivity().runOnUiThread(() -> {
                    mTime.add(Calendar.MILLISECOND, 100);
                    mSoundTime.setText(mFormatter.format(mTime.getTime()));
                    // mDur is 0 until playSound sets it, so a first take leaves the seek bar
                    // untouched; a later take moves it, and stop puts it back to zero.
                    if (mDur > 0)
                        mTimeSeek.setProgress((int) mTime.getTimeInMillis());
                });
            }
        }, 0, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseTimer();
        releasePlayer();
        releaseRecorder();
        if (mFile != null) {
            // File.length is 0 both for an untouched new file and for a missing one; for stored
            // media this removes the file but keeps the record.
            if (mFile.length() == 0) {
                mFile.delete();
            } else if (mAdd){
                mMedia.path = mCurrentSoundPath;
                mMedia.id = mViewModel.insert(mMedia);
            }
        }
        if (!mMedia.description.equals(String.valueOf(mDesc.getText()))) {
            mMedia.description = String.valueOf(mDesc.getText());
            mViewModel.update(mMedia);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int orientation = requireActivity().getResources().getConfiguration().orientation;

        // Example: a landscape width of 2400 px becomes (int)(2400 / 1.3) = 1846.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            width = (int) (width/1.3);

        Window window = requireDialog().getWindow();
        if (window != null) {
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        // File.length also returns 0 for a file that does not exist, so both cases reach this
        // prompt, and the prompt offers only a yes button.
        if (!mAdd && mFile.length() == 0) {
            MNDialog confirmDelete = new MNDialog(getContext());
            confirmDelete.setMessage(R.string.sound_not_found);
            confirmDelete.setPositiveButton("yes", view -> {
                mViewModel.delete(mMedia);
                confirmDelete.dismiss();
                dismiss();
            });
            confirmDelete.show();
        }
    }

}
