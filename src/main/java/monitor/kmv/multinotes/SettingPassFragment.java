/*
 * A dialog for setting, changing or removing the app password and for switching fingerprint unlock
 * on or off. Three fields (current, new, confirm) feed flags into LP, which republishes one shared
 * CheckPass through LiveData. A single observer turns those flags into ok/cancel icons and enabled
 * fields and buttons. Save stores the confirmed password, and remove unprotects every protected
 * note before clearing it. Changing the fingerprint setting first asks for the password through
 * PassDialog, whose answer arrives as the fragment result "request_pass".
 */
package monitor.kmv.multinotes;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.Objects;

import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.ui.main.MNViewModel;

public class SettingPassFragment extends DialogFragment {

    private EditText       mPassEdit1;
    private EditText       mPassEdit2;
    private EditText       mPassEdit3;
    private ImageView      mPassIcon1;
    private ImageView      mPassIcon2;
    private ImageView      mPassIcon3;
    private LinearLayout   mOldLayout;
    private TextView       mPassMessage;
    private TextView       mPassWarning;
    private ImageButton    mSaveButton;
    private ImageButton    mRemoveButton;
    /**
     * Latest text of the new-password field, written on every edit of that field and compared
     * against the confirm field.
     */
    private String         mPass1;
    private LP             mCheckPath;
    /**
     * True when the device can authenticate with weak biometrics. It decides whether the
     * fingerprint row is shown.
     */
    private boolean        mFingerPrint;
    private BiometricManager biometricManager;
    private CheckBox       mFPCheck;
    private ConstraintLayout mFPLayout;

    private MNViewModel mViewModel;

    /**
     * Validation flags. old means the typed current password matches the stored one, one means the
     * new password has at least 4 characters, and two means the confirm text equals the new
     * password and has at least 4 characters. The LP and the observer share one instance of it.
     */
    private static class CheckPass {
        public boolean old;
        public boolean one;
        public boolean two;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it is shared by the listeners below.
        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);
        mCheckPath = new LP(new CheckPass());

        biometricManager = BiometricManager.from(requireContext());
        mFingerPrint = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pass_setting, container, false);

        mPassMessage = view.findViewById(R.id.pass_set);
        mPassEdit1 = view.findViewById(R.id.pass_edit1);
        mPassEdit2 = view.findViewById(R.id.pass_edit2);
        mPassEdit3 = view.findViewById(R.id.pass_edit3);
        mPassIcon1 = view.findViewById(R.id.pass_icon1);
        mPassIcon2 = view.findViewById(R.id.pass_icon2);
        mPassIcon3 = view.findViewById(R.id.pass_icon3);
        mOldLayout = view.findViewById(R.id.old_layout);
        mRemoveButton = view.findViewById(R.id.pass_remove);
        mSaveButton = view.findViewById(R.id.pass_save);
        mPassWarning = view.findViewById(R.id.pass_warning);

        mFPCheck = view.findViewById(R.id.fingerprint_check);
        mFPLayout = view.findViewById(R.id.fingerprint_layout);

        // The stored preference is applied before the listener is attached, so this initial state
        // does not open the password dialog.
        mFPCheck.setChecked(mViewModel.isFingerPrint());

        mFPCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            boolean confirm = mViewModel.isFingerPrint();
            if (confirm != isChecked) {
                new PassDialog()
                        .show(getParentFragmentManager(), "checkpass");
                getParentFragmentManager().setFragmentResultListener("request_pass", this, (requestKey, bundle) -> {
                    if (!bundle.getBoolean("pass_set", false)) {
                        mFPCheck.setChecked(confirm);
                    } else
                        mViewModel.putFingerPrint(isChecked);
                });
            }
        });
        // Both buttons stay disabled until the observer finds the flags that allow them.
        mSaveButton.setEnabled(false);
        mRemoveButton.setEnabled(false);
        // When a password is stored, the old flag gates the remove button and the new field.
        // Without one, remove stays disabled and updateUI hides the current-password row.
        mCheckPath.getCurrentState().observe(getViewLifecycleOwner(), currentState -> {
            if (mViewModel.isPassSet()) {
                if (currentState.old) {
                    mPassIcon1.setImageResource(R.drawable.bt_ok);
                    mRemoveButton.setEnabled(true);
                    mPassEdit2.setEnabled(true);
                } else {
                    mPassIcon1.setImageResource(R.drawable.bt_cancel);
                    mSaveButton.setEnabled(false);
                    mRemoveButton.setEnabled(false);
                    mPassEdit2.setEnabled(false);
                    mPassEdit3.setEnabled(false);
                }
                // The fingerprint row is only shown here, once a password exists, and only if the
                // device supports biometrics.
                mFPLayout.setVisibility(mFingerPrint? View.VISIBLE: View.GONE);
            }else
                mRemoveButton.setEnabled(false);
            // A stored password must be matched first, or the later fields stay locked.
            boolean oldOk = currentState.old || !mViewModel.isPassSet();
            // A long-enough new password unlocks the confirm field.
            if (currentState.one && oldOk) {
                mPassIcon2.setImageResource(R.drawable.bt_ok);
                mPassEdit3.setEnabled(true);
            } else {
                mPassIcon2.setImageResource(R.drawable.bt_cancel);
                mPassEdit3.setEnabled(false);
            }
            // Save needs a matching confirmation as well as the current-password check when one is
            // stored.
            if (currentState.two && oldOk) {
                mPassIcon3.setImageResource(R.drawable.bt_ok);
                mSaveButton.setEnabled(true);
            } else {
                mPassIcon3.setImageResource(R.drawable.bt_cancel);
                mSaveButton.setEnabled(false);
            }
            // Re-run on every state change so the title and the current-password row follow a save
            // or a removal.
            updateUI();
        });

        mPassEdit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke is compared with the stored password, but only when one exists.
                // Otherwise old stays false and oldOk ignores it.
                if (mViewModel.isPassSet())
                    mCheckPath.setOld(mViewModel.checkPass(s.toString()));
            }
        });

        // The length warning appears only on an IME action. Returning false lets the keyboard's
        // default action run too.
        mPassEdit2.setOnEditorActionListener((editView, actionId, event) -> {
            int count = editView.getText().length();
            if (count < 4)
                mPassWarning.setText(R.string.min_path_length);
            else
                mPassWarning.setText("");
            return false;
        });

        mPassEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each setter publishes, so the observer runs here and again after
                // afterTextChanged updates two.
                mCheckPath.setOne(s.length() >= 4);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mPass1 stays null until the first edit, which is why the confirm watcher checks
                // it for null. A changed password must be confirmed again.
                mPass1 = s.toString();
                // For example, new "abcd" and confirm "abcd" give two true. Typing "abcde" into
                // the new field makes two false until the confirmation is retyped.
                mCheckPath.setTwo(mPass1.equals(mPassEdit3.getText().toString()) && (s.length() >= 4));
            }
        });

        mPassEdit3.setOnEditorActionListener((editView, actionId, event) -> {
            String pass = editView.getText().toString();
            if (mPass1.equals(pass)) {
                mPassWarning.setText("");
            } else {
                mPassWarning.setText(R.string.pass_confirm_error);
            }
            return false;
        });
        mPassEdit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mPass1 is null before the new field has been edited, so the match check is
                // skipped then.
                if (s != null && mPass1 != null && mCheckPath != null) {
                    mCheckPath.setTwo(mPass1.equals(s.toString()) && (s.length() >= 4));
                }
            }
        });

        // Save is only enabled while two is true, so the confirm text equals the new password
        // here.
        mSaveButton.setOnClickListener(view1 -> {
            mViewModel.putPassword(mPassEdit3.getText().toString());
            MNDialog mnDialog = new MNDialog(getContext());
            mnDialog.setMessage(R.string.pass_changed);
            mnDialog.setPositiveButton("Ok", clbk -> mnDialog.dismiss());
            mnDialog.show();
            // Clearing the fields fires their watchers. The flags are then forced false explicitly
            // so the observer locks the fields and buttons again.
            mPassEdit1.setText("");
            mPassEdit2.setText("");
            mPassEdit3.setText("");
            mCheckPath.setTwo(false);
            mCheckPath.setOne(false);
            mCheckPath.setOld(false);
            mFPLayout.setVisibility(mFingerPrint? View.VISIBLE: View.GONE);
        });

        mRemoveButton.setOnClickListener(view1 -> {
            MNDialog mnDialog = new MNDialog(getContext());
            mnDialog.setTitle(R.string.warning);
            mnDialog.setMessage(R.string.clear_pass_warning);
            // Removing the password unprotects every protected note before the password is
            // cleared; in text notes (type 0) the "|" separators are turned back into line breaks.
            mnDialog.setPositiveButton("Ok", clbk -> {
                // Every note is checked, and only those with pass set are rewritten and saved.
                List<Note> noteList = mViewModel.getNotes();
                for (int i = 0; i < noteList.size(); i++) {
                    Note note = noteList.get(i);
                    if (note.pass) {
                        note.pass = false;
                        if (note.type == 0)
                            note.notetxt = note.notetxt.replace("|", "\n");
                        mViewModel.update(note);
                    }
                }
                // The password is cleared only after the notes have been unprotected.
                mViewModel.clearPass();
                mnDialog.dismiss();
                mPassEdit1.setText("");
                mPassEdit2.setText("");
                mPassEdit3.setText("");
                mCheckPath.setTwo(false);
                mCheckPath.setOne(false);
                mCheckPath.setOld(false);
                mFPLayout.setVisibility(View.GONE);
                // Fingerprint unlock is switched off because no password remains behind it.
                mViewModel.putFingerPrint(false);
                mFPCheck.setChecked(false);
            });
            mnDialog.setNegativeButton("cancel", clbk -> mnDialog.dismiss());
            mnDialog.show();
        });

        // The initial title and current-row visibility come from whether a password is stored.
        updateUI();

        ImageButton backButton = view.findViewById(R.id.back_arrow);
        backButton.setOnClickListener(clicked -> dismiss());
        // Publishes an all-false state. LiveData delivers it once the view lifecycle starts, so
        // the icons begin as cancel.
        mCheckPath.setOld(false);
        mCheckPath.setTwo(false);
        mCheckPath.setOne(false);
        return view;
    }

    private void updateUI() {
        if (mViewModel.isPassSet()) {
            mPassMessage.setText(R.string.change_pass);
            mOldLayout.setVisibility(View.VISIBLE);
        } else {
            mPassMessage.setText(R.string.set_pass);
            mOldLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // In landscape the dialog is two thirds of the screen width, for example 1920 px becomes
        // 1280. In portrait it fills the width. The height always wraps its content.
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width;
        if (requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            width = (int) (size.x / 1.5);
        else width = WindowManager.LayoutParams.MATCH_PARENT;

        Objects.requireNonNull(requireDialog().getWindow()).setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    /**
     * Holds one CheckPass. Each setter changes a single flag and republishes the same object with
     * setValue, so it must be called on the main thread.
     */
    public static class LP {
        private final CheckPass liveState;
        private MutableLiveData<CheckPass> curState;

        public LP(CheckPass liveState) {
            this.liveState = liveState;
        }

        public MutableLiveData<CheckPass> getCurrentState() {
            if (curState == null) {
                curState = new MutableLiveData<>();
            }
            return curState;
        }

        public void setOld(boolean isOld) {
            liveState.old = isOld;
            curState.setValue(liveState);
        }

        public void setOne(boolean isOne) {
            liveState.one = isOne;
            curState.setValue(liveState);
        }

        public void setTwo(boolean isTwo) {
            liveState.two = isTwo;
            curState.setValue(liveState);
        }
    }
}
