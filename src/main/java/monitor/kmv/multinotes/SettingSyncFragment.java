/*
 * Settings dialog in which every control reads its current value from the activity's shared
 * MNViewModel when the view is built and writes each change straight back. The account row uses
 * Google Sign-In: the button starts the sign-in intent when no account is signed in or signs out
 * otherwise, and onActivityResult refreshes the label. onResume sizes the window by orientation.
 * onDestroy compares the trash retention with the value saved at build time and flips the reset
 * flag only when it changed, so the pages are rebuilt after the dialog closes.
 */
package monitor.kmv.multinotes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.Objects;

import monitor.kmv.multinotes.SyncData.WorkSchedulerHelper;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/**
 * Data settings: the Google account and Drive sync, trash retention, storage on the SD card and
 * the find and sort buttons of the main screen.
 */
public class SettingSyncFragment extends DialogFragment {
    /**
     * Matched in onActivityResult to recognise the sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    private MNViewModel mViewModel;
    private TextView mAccountText;
    private Button mSignButton;
    /**
     * Retention index at the time the view was built; onDestroy compares against it.
     */
    private int mOldTrashTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity-scoped, so the pages and the main screen see the same settings and reset flag.
        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sync_setting, container, false);

        mAccountText = rootView.findViewById(R.id.account_name);
        mSignButton = rootView.findViewById(R.id.sign_in);
        mSignButton.setOnClickListener(v -> {
            // The one button toggles: with no signed-in account it starts the sign-in flow,
            // otherwise it signs out and refreshes the label.
            if (GoogleSignIn.getLastSignedInAccount(requireContext()) == null) {
                startActivityForResult(GoogleSignIn.getClient(requireActivity(),
                        GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent(), RC_SIGN_IN);
            } else {
                GoogleSignIn.getClient(requireActivity(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
                showAccount();
            }
        });
        showAccount();

        CompoundButton gdSync = rootView.findViewById(R.id.gd_sync);
        gdSync.setChecked(mViewModel.isGDSync());
        // Each toggle is stored at once; there is no separate save step.
        gdSync.setOnCheckedChangeListener((b, checked) -> mViewModel.setGDSync(checked));

        // Each click builds a new WorkSchedulerHelper and stores what its syncAll returns in the
        // model.
        rootView.findViewById(R.id.sync_now).setOnClickListener(v ->
                mViewModel.setSyncAllId(new WorkSchedulerHelper(requireContext()).syncAll()));

        Spinner trash = rootView.findViewById(R.id.trash_time);
        // The spinner position is the stored retention value, so the order of the trash_time array
        // entries defines what each stored number means: position 0 is the first entry.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(),
                R.array.trash_time, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        trash.setAdapter(adapter);
        mOldTrashTime = mViewModel.getTrashTime();
        // The Spinner also reports this initial selection to its listener once laid out, which
        // just writes the same value back.
        trash.setSelection(mOldTrashTime);
        trash.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mViewModel.setTrashTime(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        CompoundButton sd = rootView.findViewById(R.id.sd_storage);
        sd.setChecked(mViewModel.isSDStorage());
        sd.setOnCheckedChangeListener((b, checked) -> mViewModel.setSDStorage(checked));

        CompoundButton find = rootView.findViewById(R.id.find_enable);
        // getValue is null before the LiveData has a value; Boolean.TRUE.equals treats that as
        // unchecked.
        find.setChecked(Boolean.TRUE.equals(mViewModel.getFindEnable().getValue()));
        find.setOnCheckedChangeListener((b, checked) -> mViewModel.setFindEnable(checked));

        CompoundButton sort = rootView.findViewById(R.id.sort_enable);
        sort.setChecked(Boolean.TRUE.equals(mViewModel.getSortEnable().getValue()));
        sort.setOnCheckedChangeListener((b, checked) -> mViewModel.setSortEnable(checked));

        ImageButton back = rootView.findViewById(R.id.back_arrow);
        back.setOnClickListener(v -> dismiss());

        return rootView;
    }

    private void showAccount() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(requireContext());
        // With no account the label shows the no_account text and the button offers sign-in.
        mAccountText.setText(account == null ? getString(R.string.no_account) : account.getEmail());
        mSignButton.setText(account == null ? R.string.sign_in : R.string.sign_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed sign-in leaves the label as it was.
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            // The returned task is not used; the label is rebuilt from getLastSignedInAccount.
            GoogleSignIn.getSignedInAccountFromIntent(requireContext(), data);
            showAccount();
        }
    }

    @Override
    public void onResume() {
        Display displayMetrics = requireActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        displayMetrics.getSize(point);
        // Landscape uses two thirds of the display width, e.g. 2400 px gives 1600 px; portrait
        // fills the width.
        int displayWidth = (int) (point.x / 1.5);
        int orientation = requireActivity().getResources().getConfiguration().orientation;
        int width = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? displayWidth : ViewGroup.LayoutParams.MATCH_PARENT;

        Objects.requireNonNull(this.requireDialog().getWindow()).setLayout(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The trash tab comes and goes with the retention, so the pages are rebuilt when it changed.
        if (mViewModel.getTrashTime() != mOldTrashTime) {
            // The flag is flipped rather than set, so each change is a new value for observers:
            // false becomes true, and the next change turns it back to false.
            mViewModel.setReset(!mViewModel.getReset());
        }
        super.onDestroy();
    }
}
