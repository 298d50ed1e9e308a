/*
 * Edits how notes are shown — cell font size, editor font size, note cell size, media icons and
 * which date appears — and previews each change on an example note. The three seek bars run from 0
 * to 7 and are saved in the view model as position + 1, each change being written immediately.
 * onCreate records the starting values, and listeners update the matching current values.
 * onDestroyView sets the view model's reset flag when the note size, cell font size or date choice
 * differs from its start value. A button also opens ColorsNoteDialog for editing note colours.
 */
package monitor.kmv.multinotes;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.TransitionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import monitor.kmv.editlib.TextViewRich;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.NoteColor;
import monitor.kmv.multinotes.ui.main.PeriodSpinnerAdapter;

public class SettingFontFragment extends DialogFragment {
    private MNViewModel mViewModel;
    private ConstraintLayout mExample;
    private ConstraintLayout mExampleCont;
    private TextView mTextEx1;
    private TextView mTextDate;
    private TextViewRich mTextEx2;
    private SeekBar mFontSize;
    private SeekBar mFontEditSize;
    private SeekBar mNoteSize;
    private ImageView mImageCell;
    private CheckBox mMediaIcon;
    private LinearLayout mIconLayout;
    private Spinner mShowDate;
    private float mZeroSize;
    private View iconPhoto, iconVideo, iconAudio, iconDoc;
    /**
     * Start values taken in onCreate, and current values updated by the listeners. The sizes are
     * on the seek-bar scale (stored value minus one), while the date choice is the spinner
     * position.
     */
    private int mOldFontSize, mOldNoteSize, mOldFontEditSize, mOldDateShow;
    private int mCurrentFontSize, mCurrentNoteSize, mCurrentFontEditSize, mCurrentDateShow;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
        // The view model stores sizes starting at 1, so subtracting one fits the 0–7 seek range; a
        // stored 3 becomes progress 2.
        mCurrentFontSize = mViewModel.getFontSize() - 1;
        mCurrentNoteSize = mViewModel.getNoteSize() - 1;
        mCurrentFontEditSize = mViewModel.getFontEditSize() - 1;
        mOldFontSize = mCurrentFontSize;
        mOldNoteSize = mCurrentNoteSize;
        mOldFontEditSize = mCurrentFontEditSize;
        mCurrentDateShow = mViewModel.getDateShow();
        mOldDateShow = mCurrentDateShow;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_font_setting, container, false);

        mExample = view.findViewById(R.id.inc_example);
        mExampleCont = view.findViewById(R.id.set_note_constr);
        mTextEx1 = mExample.findViewById(R.id.cell_text);
        mTextEx1.setText(R.string.example_note_text1);
        // setTextSize(float) works in sp, so the cell text ranges from 7 to 14 sp over the eight
        // positions.
        mTextEx1.setTextSize(mCurrentFontSize + 7);

        mTextEx2 = view.findViewById(R.id.text_note_example);
        // Base text size of the example in sp
        mZeroSize = mTextEx2.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        // Offsets the base size by progress minus 3, from 3 sp below the base to 4 above; with a
        // base of 16 sp and progress 3 the size stays 16.
        mTextEx2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (mZeroSize + mCurrentFontEditSize - 3));

        mTextDate = mExample.findViewById(R.id.cell_date);

        mFontSize = view.findViewById(R.id.note_font_seek);
        mFontSize.setMax(7);
        // Each seek bar gets its progress before its listener is attached further down, so this
        // setup writes nothing back to the view model.
        mFontSize.setProgress(mCurrentFontSize);

        mFontEditSize = view.findViewById(R.id.note_edit_font_seek);
        mFontEditSize.setMax(7);
        mFontEditSize.setProgress(mCurrentFontEditSize);

        // Sizes the example note to match the saved setting; it needs mExampleCont to be set
        // first.
        setNoteSize(mCurrentNoteSize);

        mNoteSize = view.findViewById(R.id.note_size_seek);
        mNoteSize.setMax(7);
        mNoteSize.setProgress(mCurrentNoteSize);

        mImageCell = mExample.findViewById(R.id.cell_image);
        // MULTIPLY tints the example cell with the yellow base colour.
        mImageCell.setColorFilter(requireActivity().getColor(R.color.yellowBase), PorterDuff.Mode.MULTIPLY);

        mIconLayout = mExample.findViewById(R.id.media_icon_layout);

        iconPhoto = view.findViewById(R.id.media_icon_photo);
        iconVideo = view.findViewById(R.id.media_icon_video);
        iconAudio = view.findViewById(R.id.media_icon_audio);
        iconDoc = view.findViewById(R.id.media_icon_doc);

        // The example icons use the dark variant of the base colour of note colour 0.
        iconPhoto.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(0).colorBase));
        iconVideo.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(0).colorBase));
        iconAudio.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(0).colorBase));
        iconDoc.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(0).colorBase));

        // A date choice of 0 hides the date, and any positive choice shows it.
        mTextDate.setVisibility(mCurrentDateShow > 0 ? View.VISIBLE : View.GONE);

        LocaleList localeList = getResources().getConfiguration().getLocales();
        Locale locale = localeList.get(0);
        // Asks for the locale's preferred order and separators for month, day and two-digit year.
        String pattern = DateFormat.getBestDateTimePattern(locale, "MMddyy");
        mTextDate.setText(DateFormat.format(pattern, new Date()));

        // The date text is kept 2 sp smaller than the cell text; the font listener keeps that gap.
        mTextDate.setTextSize(mCurrentFontSize + 5);

        setMediaIcon(mViewModel.getMediaIcon());

        mMediaIcon = view.findViewById(R.id.media_icon_check);
        mMediaIcon.setChecked(mViewModel.getMediaIcon());
        // Saves the choice and updates the preview at once. This setting is not part of the reset
        // check in onDestroyView.
        mMediaIcon.setOnCheckedChangeListener((c, v) -> {
            mViewModel.setMediaIcon(v);
            setMediaIcon(v);
        });

        mFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mTextEx1.setTextSize(i + 7);
                mTextDate.setTextSize(i + 5);

                // Saved as i + 1 to match the 1-based value read in onCreate.
                mViewModel.putFontSize(i + 1);
                mCurrentFontSize = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mFontEditSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mViewModel.putFontEditSize(i + 1);
                mCurrentFontEditSize = i;
                // Recomputed from mZeroSize each time, so repeated changes do not add up.
                mTextEx2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (mZeroSize + mCurrentFontEditSize - 3));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mNoteSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Resizes the example before saving, so the preview follows the seek bar while it
                // is dragged.
                setNoteSize(i);
                mViewModel.putNoteSize(i + 1);
                mCurrentNoteSize = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ImageButton setColors = view.findViewById(R.id.set_colors_button);
        setColors.setOnClickListener(view12 -> {
            DialogFragment dialog = new ColorsNoteDialog();
            // Not cancelable, so the colours dialog can only be closed by its own controls.
            dialog.setCancelable(false);
            dialog.show(getParentFragmentManager(), null);
        });

        ImageButton back = view.findViewById(R.id.back_arrow);
        back.setOnClickListener(view1 -> dismiss());

        mShowDate = view.findViewById(R.id.show_date);
        ArrayList<String> datesList = new ArrayList<>();
        datesList.add(getString(R.string.date_show_none));
        datesList.add(getString(R.string.date_show_create));
        datesList.add(getString(R.string.date_show_mod));
        datesList.add(getString(R.string.date_show_cal));
        // The list order gives the index that putDateShow stores, and position 0 is the entry that
        // hides the date in the preview.
        ArrayAdapter<String> dateAdapter = new PeriodSpinnerAdapter(requireContext(), R.layout.period_type_spinner, datesList);
        dateAdapter.setDropDownViewResource(R.layout.list_item_period);
        mShowDate.setAdapter(dateAdapter);
        // A negative stored value is clamped to position 0, so the spinner gets a valid index.
        mShowDate.setSelection(Math.max(mViewModel.getDateShow(), 0));
        mShowDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mViewModel.putDateShow(i);
                mCurrentDateShow = i;
                mTextDate.setVisibility(mCurrentDateShow > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return view;
    }

    private void setMediaIcon(boolean isShow) {
        if (isShow) {
            mIconLayout.setVisibility(View.VISIBLE);
            iconPhoto.setVisibility(View.VISIBLE);
            iconVideo.setVisibility(View.VISIBLE);
            iconAudio.setVisibility(View.VISIBLE);
            iconDoc.setVisibility(View.VISIBLE);
        } else {
            mIconLayout.setVisibility(View.GONE);
            iconPhoto.setVisibility(View.GONE);
            iconVideo.setVisibility(View.GONE);
            iconAudio.setVisibility(View.GONE);
            iconDoc.setVisibility(View.GONE);
        }
    }

    /**
     * getNoteSizeW gives the cell size in dp, and multiplying by density turns it into pixels.
     * Height and width use the same value, so the example stays square; 100 dp at density 2.0
     * gives 200 px.
     */
    private void setNoteSize(int size) {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        ConstraintSet set = new ConstraintSet();
        // Copies the container's current constraints, so only the example's size changes.
        set.clone(mExampleCont);
        set.constrainHeight(R.id.example, (int) (mViewModel.getNoteSizeW(size) * density));
        set.constrainWidth(R.id.example, (int) (mViewModel.getNoteSizeW(size) * density));

        // Must come before applyTo so the size change is animated rather than instant.
        TransitionManager.beginDelayedTransition(mExampleCont);
        set.applyTo(mExampleCont);
    }

    @Override
    public void onResume() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // -1 is MATCH_PARENT. In landscape the width becomes two thirds of the screen width.
        int width = -1;
        if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
            width = (int) (size.x / 1.5);
        }

        Objects.requireNonNull(requireDialog().getWindow()).setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Only these three settings trigger a reset. Editor font size and media icon changes are
        // saved but do not set the flag.
        if (mOldNoteSize != mCurrentNoteSize || mOldFontSize != mCurrentFontSize || mOldDateShow != mCurrentDateShow) {
            mViewModel.setReset(true);
        }
        super.onDestroyView();
    }
}
