/*
 * Settings menu of six panels, each opening its own settings dialog through the parent fragment
 * manager under its own tag. A tap first plays a short press animation on the panel through
 * pushPanel and then shows the dialog. In landscape, onResume narrows every panel to two thirds of
 * the display width and centres it.
 */
package monitor.kmv.multinotes;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import monitor.kmv.multinotes.ui.main.SetPanel;

public class SettingFragment extends Fragment {
    private SetPanel mSetPass;
    private SetPanel mSetNote;
    private SetPanel mSetSound;
    private SetPanel mSetBoards;
    private SetPanel mSetDB;
    private SetPanel mSetGP;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_setting,
                container, false);

        mSetGP = rootView.findViewById(R.id.set_gp);
        // Every tap creates a new dialog instance. The tag passed to show names it in the parent
        // fragment manager.
        mSetGP.setOnClickListener(v -> {
            pushPanel(mSetGP);
            SettingGPFragment setBoardsFragment = new SettingGPFragment();
            setBoardsFragment.show(getParentFragmentManager(), "gp");
        });

        mSetBoards = rootView.findViewById(R.id.set_boards);
        mSetBoards.setOnClickListener(v -> {
            pushPanel(mSetBoards);
            SettingBoardListFragment setBoardsFragment = new SettingBoardListFragment();
            setBoardsFragment.show(getParentFragmentManager(), "boards");
        });

        mSetSound = rootView.findViewById(R.id.set_sound);
        mSetSound.setOnClickListener(v -> {
            pushPanel(mSetSound);
            SettingAlarmFragment setAlarmFragment = new SettingAlarmFragment();
            setAlarmFragment.show(getParentFragmentManager(), "sound");
        });

        mSetPass = rootView.findViewById(R.id.set_pass);
        mSetPass.setOnClickListener(v -> {
            pushPanel(mSetPass);
            SettingPassFragment settingPassFragment = new SettingPassFragment();
            settingPassFragment.show(getParentFragmentManager(), "pass");
        });

        mSetNote = rootView.findViewById(R.id.set_note);
        mSetNote.setOnClickListener(v -> {
            pushPanel(mSetNote);
            SettingFontFragment setFontFragment = new SettingFontFragment();
            setFontFragment.show(getParentFragmentManager(), "note");
        });

        mSetDB = rootView.findViewById(R.id.set_db);
        mSetDB.setOnClickListener(v -> {
            pushPanel(mSetDB);
            SettingSyncFragment settingSyncFragment = new SettingSyncFragment();
            settingSyncFragment.show(getParentFragmentManager(), "db");
        });


        return rootView;
    }

    /**
     * Press feedback: the icon is tinted opaque red and the panel shifts 5 px right and down.
     * After 30 ms the position and an opaque black tint are restored. mutate() gives this icon its
     * own drawable state, so the tint does not reach other views using the same resource.
     */
    private void pushPanel(SetPanel panel){
        ImageView imageView = panel.findViewById(R.id.set_panel_icon);
        DrawableCompat.setTint(imageView.getDrawable().mutate(), 0xFFFF0000);
        // left and top are captured before the shift, so the delayed restore returns to the
        // original position.
        int left = panel.getLeft();
        int top = panel.getTop();
        panel.setLeft(left + 5);
        panel.setTop(top + 5);
        // Handler() with no arguments uses the calling thread's looper, here the UI thread running
        // the click.
        new Handler().postDelayed(() -> {
            panel.setLeft(left);
            panel.setTop(top);
            DrawableCompat.setTint(imageView.getDrawable().mutate(), 0xFF000000);
        }, 30);
    }

    @Override
    public void onResume() {
        Display displayMetrics = requireActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        displayMetrics.getSize(point);
        int displayWidth = (int) (point.x / 1.5);
        int orientation = requireActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            // One LayoutParams object is shared by all six panels: two thirds of the display width
            // (1800 px gives 1200), wrapped height, centred. In portrait the inflated layout
            // params stay as they are.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(displayWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mSetGP.setLayoutParams(params);
            mSetBoards.setLayoutParams(params);
            mSetSound.setLayoutParams(params);
            mSetPass.setLayoutParams(params);
            mSetNote.setLayoutParams(params);
            mSetDB.setLayoutParams(params);
        }

        super.onResume();
    }
}
