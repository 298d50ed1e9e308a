/*
 * Asks for a password and reports whether it was confirmed. OK stays disabled until the view
 * model's checkPass accepts the current text after an edit, so the only way to a true result is a
 * matching entry followed by OK. The flag set by OK or Cancel reaches the caller from onDestroy,
 * so closing the dialog in any other way reports false, the field's default.
 */
package monitor.kmv.multinotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

import monitor.kmv.multinotes.ui.main.MNViewModel;

public class PassDialog extends DialogFragment {


    private MNViewModel mViewModel;

    private ImageButton mCancelButton;
    private ImageButton mOkButton;
    /**
     * Result flag; false until OK is pressed, and read only when the dialog is destroyed.
     */
    private boolean mPassOk;
    private EditText mPassStr;

    /**
     * Key of the boolean result, used both as the Intent extra and in the fragment result bundle.
     */
    public final static String TAG_PASS = "pass_set";
    /**
     * Fragment result key used when no target fragment is set.
     */
    public final static String REQUEST_PASS = "request_pass";



    public PassDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this dialog, so checkPass runs on a view model instance of its own.
        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = getDialog();

       Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.5f);
        View v = inflater.inflate(R.layout.pass_dialog, null);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        mCancelButton = v.findViewById(R.id.pass_button_cancel);
        mOkButton = v.findViewById(R.id.pass_button_ok);
        // Disabled at start because no text has been checked yet; the disabled image shows that
        // state.
        mOkButton.setEnabled(false);
        mOkButton.setImageResource(R.drawable.bt_ok_dis);
        mPassStr = v.findViewById(R.id.pass_str);

        mPassStr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked after every edit: text that passes enables OK, and any later change
                // that fails the check disables it again.
                if (mViewModel.checkPass(s.toString())) {
                    mOkButton.setEnabled(true);
                    mOkButton.setImageResource(R.drawable.bt_ok);
                } else {
                    mOkButton.setEnabled(false);
                    mOkButton.setImageResource(R.drawable.bt_ok_dis);
                }
            }
        });

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPassOk = true;
                // Dismissing leads to onDestroy, which sends the true flag to the caller.
                dialog.dismiss();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reported as false through onDestroy once the dialog is dismissed.
                mPassOk = false;
                dialog.dismiss();
            }
        });


        return v;
    }

    /**
     * The result goes out on every destroy, whatever closed the dialog. A caller that set a target
     * fragment gets onActivityResult with RESULT_OK and the TAG_PASS extra; any other caller gets
     * the fragment result REQUEST_PASS with TAG_PASS on the manager that showed the dialog.
     */
    @Override
    public void onDestroy() {
        if (getTargetFragment() != null) {
            Intent data = new Intent();
            data.putExtra(TAG_PASS, mPassOk);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
            Bundle result = new Bundle();
            result.putBoolean(TAG_PASS, mPassOk);
            getParentFragmentManager().setFragmentResult(REQUEST_PASS, result);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
