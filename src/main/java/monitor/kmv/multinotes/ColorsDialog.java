/*
 * Edits one note color with hue, saturation and value seek bars plus a font seek bar over eleven
 * fixed font colors. Incoming colors arrive under ColorsNoteDialog.REQ_SEEK_COLOR on the parent
 * fragment manager, and setSeeks converts them to HSV and moves the bars. Each later bar move runs
 * setExample. It rebuilds the color from mH, mS, mV and mCurrentFontColor, writes it into the
 * entry at mCurrent of the static list and posts it under ColorsNoteDialog.REQ_NOTE_COLOR. The
 * mSeeking flag keeps those two directions apart, so an incoming color is not posted straight
 * back.
 */
package monitor.kmv.multinotes;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentResultOwner;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.NoteColor;

public class ColorsDialog extends Fragment implements FragmentResultOwner {
    private MNViewModel mViewModel;
    private Dialog d;

    private ImageView mRainbow;

    private SeekBar mSeekColor,mSeekSatur,mSeekValue, mSeekFont;

    /**
     * Current color in the form Color.HSVToColor expects: hue in degrees from 0 to 360, saturation
     * and value as fractions from 0 to 1.
     */
    private float mH, mS, mV;
    private int mCurrentFontColor;
    /**
     * True only while setSeeks is moving the bars, so setExample returns without posting.
     */
    private boolean mSeeking;
    /**
     * Indexed by mSeekFont's progress, 0 to 10, so its length has to stay eleven to match
     * setMax(10) and the loops that run to 11.
     */
    private final int[] fontColorArray = new int[] {0xFF000000,0xFF444444,0xFF888888,0xFFCCCCCC,0xFFFFFFFF,
            0xFF00FFFF,0xFF0000FF,0xFF00FF00,0xFFFF00FF,0xFFFF0000,0xFFFFFF00};
    /**
     * Static, so it outlives this fragment instance; it is loaded from the view model only while
     * null. The entry at mCurrent is the one setExample overwrites.
     */
    private static List<NoteColor> mNoteColors;
    private static List<NoteColor> mOldNoteColors;
    private static final String CURRENT_POS = "current_pos";
    private int mCurrent = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
        // mCurrent is read back under CURRENT_POS when the fragment is recreated, and stays 0
        // otherwise.
        if(savedInstanceState != null){
            mCurrent = savedInstanceState.getInt(CURRENT_POS,0);
        }
        if(mNoteColors == null) mNoteColors = mViewModel.getColorList(false);
        // The snapshot copies each entry into a new NoteColor, so edits made through mNoteColors
        // leave it unchanged.
        if (mOldNoteColors == null) {
            mOldNoteColors = new ArrayList<>();
            for(NoteColor nc : mNoteColors){
                NoteColor colorCopy = new NoteColor(nc.colorBase, nc.colorFont);
                mOldNoteColors.add(colorCopy);
            }
        }
        // Registered with this fragment as lifecycle owner, so results are delivered only while it
        // is at least started, and the listener is removed when the fragment is destroyed.
        getParentFragmentManager().setFragmentResultListener(ColorsNoteDialog.REQ_SEEK_COLOR, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                NoteColor nc = new NoteColor();
                nc.colorBase = bundle.getInt(ColorsNoteDialog.SET_NOTE_COLOR);
                nc.colorFont = bundle.getInt(ColorsNoteDialog.SET_NOTE_FONT);
                // The font color is stored before setSeeks runs, because setSeeks only updates it
                // when the color is one of the eleven in fontColorArray. Any other font color is
                // still kept for the next posted result.
                mCurrentFontColor = nc.colorFont;
                setSeeks(nc);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.color_dialog, container, false);
        mRainbow = view.findViewById(R.id.rainbow_line);
        // Seven hue stops, 0 to 360 in steps of 60, so the strip starts and ends on the same hue
        // and spans the same range as mSeekColor.
        int rainbow[] = new int[7];
        for (int i = 0; i < 7; i++) {
            rainbow[i] = Color.HSVToColor(new float[]{i * 60, 100, 100});
        }
        GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, rainbow);
        mRainbow.setBackground(gradient1);

        mSeekColor = view.findViewById(R.id.color_seek);
        // The hue bar works in whole degrees; the saturation and value bars run from 0 to 100 and
        // are divided by 100 in their listeners.
        mSeekColor.setMax(360);
        mSeekSatur = view.findViewById(R.id.satur_seek);
        mSeekSatur.setMax(100);
        mSeekValue = view.findViewById(R.id.value_seek);
        mSeekValue.setMax(100);

        mSeekFont = view.findViewById(R.id.font_color_seek);
        mSeekFont.setMax(10);

        LinearLayout mColorFontContainer =  view.findViewById(R.id.color_font_conteiner);
        LinearLayout obj;
        ImageView oval;
        // One tinted oval per font color, in fontColorArray order, so the dot at position i shows
        // the color picked when mSeekFont is at i. Each wrapper gets the same weight of 1 in the
        // container.
        for(int i=0; i < 11; i++){
            obj = new LinearLayout(requireContext());

            oval = new ImageView(requireContext());
            oval.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.color_oval));
            oval.getBackground().setColorFilter(fontColorArray[i], PorterDuff.Mode.MULTIPLY);

            obj.addView(oval);
            mColorFontContainer.addView(obj,i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1);
            layoutParams.gravity = Gravity.CENTER;
            obj.setLayoutParams(layoutParams);
        }

        mSeekColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change rebuilds the color and posts a result, except the ones
                // set from code in setSeeks.
                mH = progress;
                setExample();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mSeekSatur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Percent to fraction: progress 45 gives mS = 0.45.
                mS = (float) progress / 100;
                setExample();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mSeekValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mV = (float) progress / 100;
                setExample();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekFont.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress stays between 0 and 10 because of setMax(10), so the array index is
                // always in range.
                mCurrentFontColor = fontColorArray[progress];
                setExample();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return view;
    }

    /**
     * Moves all four seek bars to the given color; each setProgress fires its listener, but
     * setExample posts nothing meanwhile, so the color given is not sent back altered.
     */
    private void setSeeks(NoteColor nc){
        mSeeking = true;
        float hsv[] = new float[3];
        // colorToHSV yields a hue from 0 to 360 and saturation and value from 0 to 1. The casts
        // below truncate, so a value of 0.997 sets the bar to 99.
        Color.colorToHSV(nc.colorBase, hsv);
        mH = hsv[0];
        mS = hsv[1];
        mV = hsv[2];
        mSeekColor.setProgress((int)mH);
        mSeekSatur.setProgress((int)(mS*100.0f));
        mSeekValue.setProgress((int)(mV*100.0f));
        // The font bar only moves when the font color equals one of the array entries exactly;
        // otherwise it keeps its position.
        for(int i = 0; i < 11; i++) {
            if(fontColorArray[i] == nc.colorFont){
                mSeekFont.setProgress(i);
                mCurrentFontColor = nc.colorFont;
                break;
            }
        }
        mSeeking = false;
    }

    private void setExample(){
        if (mSeeking) return;
        float hsv[] = new float[3];
        hsv[0] = mH;
        hsv[1] = mS;
        hsv[2] = mV;
        // The list entry is changed in place as well as posted, so mNoteColors holds the latest
        // edit for the entry at mCurrent.
        NoteColor nc = mNoteColors.get(mCurrent);
        nc.colorBase = Color.HSVToColor(hsv);
        nc.colorFont = mCurrentFontColor;
        Bundle result = new Bundle();
        result.putInt(ColorsNoteDialog.SET_NOTE_COLOR, nc.colorBase);
        result.putInt(ColorsNoteDialog.SET_NOTE_FONT, nc.colorFont);
        getParentFragmentManager().setFragmentResult(ColorsNoteDialog.REQ_NOTE_COLOR, result);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setFragmentResultListener(@NonNull String requestKey, @NonNull LifecycleOwner lifecycleOwner, @NonNull FragmentResultListener listener) {

    }

    @Override
    public void clearFragmentResultListener(@NonNull String requestKey) {

    }

    @Override
    public void setFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {

    }

    @Override
    public void clearFragmentResult(@NonNull String requestKey) {

    }
}
