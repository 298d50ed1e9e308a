/*
 * Shows a rating prompt whose three buttons each update the rate state in MNViewModel and then
 * close the screen. Close and rate call disableRateState, while the remember button calls
 * resetRateState. The rate button also opens this app's store page by URL.
 */
package monitor.kmv.multinotes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import monitor.kmv.multinotes.ui.main.MNViewModel;

public class RateActivity extends AppCompatActivity {
    public static final String ACTIVITY_FLAG = "from_activity";
    private MNViewModel mViewModel;
    private ImageButton mCloseButton;
    private TextView mText;
    private ImageButton mRememberButton;
    private ImageButton mRateButton;
    private ImageButton mMuteButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        // The view model is scoped to this activity by ViewModelProvider(this).
        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);
        mText = findViewById(R.id.rate_text_msg);

        mCloseButton = findViewById(R.id.alarm_close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.disableRateState();
                finish();
            }
        });

        mRememberButton
                = findViewById(R.id.remember_button);
        mRememberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only button that calls resetRateState instead of disableRateState.
                mViewModel.resetRateState();
                finish();
            }
        });

        mRateButton
                = findViewById(R.id.rate_button);
        mRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.disableRateState();
                finish();
                // finish() only marks the activity to close, so the store intent is still started
                // from here. The URL ends in this app's own package name from getPackageName().
                String appPackageName = getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



}
