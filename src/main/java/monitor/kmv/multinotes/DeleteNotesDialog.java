/*
 * Confirms deleting a set of notes whose ids arrive as the "notes_list" long array in the
 * arguments. Two checkboxes decide whether locked notes and, when a password is set,
 * password-protected notes are included; the password box only stays checked after PassDialog
 * reports success. OK runs deleteNotes on a background thread. For each note it either deletes it
 * outright or moves it to the trash, stops its alarm and refreshes its widget, then dismisses the
 * dialog. When the dialog is destroyed it posts "delete_notes" with whether OK was pressed.
 */
package monitor.kmv.multinotes;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

import monitor.kmv.multinotes.alarm.Signal;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.widget.MNWidget;

public class DeleteNotesDialog extends DialogFragment {
    public static final String DELETE_PASS = "delete_pass";
    public static final String DELETE_LOCK = "delete_lock";
    private MNViewModel mViewModel;

    private boolean mOk;
    private long[] mListNoteSelect;
    private int mNumNotes;
    private ImageButton mCancelButton, mOkButton;
    private CheckBox mLockCheck, mPassCheck;
    private TextView mPassText;
    private ProgressBar mProgress;
    private boolean isLockDelete, isPassDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this dialog rather than to the activity, unlike the view model in the color
        // dialogs.
        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);

        Bundle mArgs = getArguments();
        if(mArgs != null){
            mListNoteSelect = mArgs.getLongArray("notes_list");
            mNumNotes = 0;
            // Count shown in the title; it is 0 when there are no arguments or no id array.
            if(mListNoteSelect != null)mNumNotes = mListNoteSelect.length;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        Dialog d = requireDialog();
        Objects.requireNonNull(d.getWindow()).setDimAmount(0.5f);
        View view = inflater.inflate(R.layout.delete_notes_dialog, container);

        d.setCanceledOnTouchOutside(false);

        TextView titleText = view.findViewById(R.id.title_select_board_dialog);
        titleText.setText(String.format(getString(R.string.delete_notes_title), mNumNotes));

        mCancelButton = view.findViewById(R.id.alarm_button_cancel);
        mOkButton = view.findViewById(R.id.alarm_button_ok);
        mLockCheck = view.findViewById(R.id.delete_lock_check);
        mPassCheck = view.findViewById(R.id.delete_pass_check);
        mPassText = view.findViewById(R.id.set_delete_pass_text);
        mProgress = view.findViewById(R.id.progressBar);

        if(!mViewModel.isPassSet()){
            mPassCheck.setVisibility(View.GONE);
            mPassText.setVisibility(View.GONE);
        }
        mLockCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> isLockDelete = isChecked);
        // Checking the box opens PassDialog and waits for "request_pass". A false "pass_set"
        // unchecks the box, which runs this listener again with false and clears isPassDelete
        // without opening the dialog again.
        mPassCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            isPassDelete = isChecked;
            if(isPassDelete){
                new PassDialog().show(getParentFragmentManager(), "pass");
                getParentFragmentManager().setFragmentResultListener("request_pass", DeleteNotesDialog.this,
                        (requestKey, bundle) -> {
                            boolean passSet = bundle.getBoolean("pass_set", false);
                            if(!passSet){
                                mPassCheck.setChecked(false);
                            }
                        });
            }
        });
        mCancelButton.setOnClickListener(view1 -> d.dismiss());
        mOkButton.setOnClickListener(view1 -> {
            mOk = true;
            // The button is disabled at once, so a second tap cannot start another deletion
            // thread.
            mOkButton.setEnabled(false);
            mOkButton.setImageResource(R.drawable.bt_ok_dis);
            deleteNotes(isLockDelete, isPassDelete);
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted on every destroy; ok_action is true only if OK was pressed first.
        Bundle result = new Bundle();
        result.putBoolean("ok_action", mOk);
        getParentFragmentManager().setFragmentResult("delete_notes", result);
    }

    @Override
    public void onResume() {
        super.onResume();
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        if (requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the width is narrowed: 1920 px gives (int)(1920 / 1.1) = 1745 px.
            width = (int)(width / 1.1);
        }
        Window window = requireDialog().getWindow();
        if(window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private void deleteNotes(boolean lockDelete, boolean passDelete){
        mProgress.setProgress(0);
        // One step per selected id; notes skipped by the filter below do not advance the bar.
        mProgress.setMax(mListNoteSelect.length);
        // The context is taken before the thread starts, as the dialog may be detached (cancel or
        // rotation) while the thread is still working; then it is not dismissed again.
        final Context context = requireContext();
        new Thread(() -> {
        for(long noteSelect : mListNoteSelect){
            Note note = mViewModel.getNoteById(noteSelect);
            // A locked note is only processed when lockDelete is set, and a password-protected one
            // only when passDelete is set; a note that is both needs both flags.
            if((lockDelete || !note.lock) && (passDelete || !note.pass)) {
                // The board and widget id are read before the trash branch, which overwrites
                // widget with -1, so the widget refresh below still gets the real id.
                long mBoard = note.boardid;
                int appWidgetId = note.widget;
                if (note.timer != 0) new Signal(context, note.timer, note.id).Stop();
                // A trash time of 0 deletes the note's files and row at once. Any other value
                // keeps the note, marked as trash with its widget and timer fields cleared.
                if(mViewModel.getTrashTime() == 0) {
                    mViewModel.delFiles(note.id, false);
                    mViewModel.delete(note);
                } else {
                    note.status = MNViewModel.NOTE_STATUS_TRASH;
                    note.widget = -1;
                    note.timer = 0;
                    note.timer_val = 1;
                    note.timer_type = -1;
                    mViewModel.update(note);
                }
                // The trash branch has just set the status to trash, so only notes deleted
                // outright while in base status cause their board to be reordered.
                if (note.status == MNViewModel.NOTE_STATUS_BASE)
                    mViewModel.reorderNotes(mBoard, null);
                // An explicit update broadcast to MNWidget for this id asks the widget that showed
                // the note to update.
                if(appWidgetId >= 0){
                    Intent iIntent = new Intent(context, MNWidget.class);
                    iIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    iIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    context.sendBroadcast(iIntent);
                }
                mProgress.incrementProgressBy(1);
            }}
        if (isAdded()) dismiss();
        }).start();

    }
}
