/*
 * Shows a one-week row of weekday names, starting at the locale's first day of the week, with a
 * checkbox under each day that reads and saves that day's weekend flag in the shared view model.
 * The labels and checkboxes are created in code, in matching order, inside two horizontal layouts.
 * The dayNo array maps each checkbox position to its Calendar day-of-week value, and every toggle
 * is saved immediately through setCalWeekend. onResume sizes the dialog window by orientation.
 */
package monitor.kmv.multinotes;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import monitor.kmv.multinotes.ui.main.MNViewModel;

public class SettingCalFragment extends DialogFragment {

    /**
     * mHeader holds the day labels and mChecks holds the checkboxes in the same order. A
     * checkbox's index in mChecks is used to look up its day.
     */
    private LinearLayout mHeader, mChecks;
    private MNViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the weekend flags are shared with the rest of the app.
        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cal_setting, container, false);

        mHeader = view.findViewById(R.id.calendar_header);
        mChecks = view.findViewById(R.id.calendar_checks);

        Calendar calendar = Calendar.getInstance();
        // Moves the calendar to the locale's first day of the current week; for a US locale that
        // is Sunday.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        // A width of 0 with weight 1 splits the header row into seven equal columns.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        // Calendar day-of-week value for each checkbox position
        int[] dayNo = new int[7];

        // Each pass adds one label and one checkbox and then advances one day, so the seven passes
        // cover the whole week.
        for (int i = 0; i <= 6; i++) {
            TextView textView = new TextView(requireContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setLayoutParams(headerParams);
            textView.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
            textView.setTextColor(Color.BLACK);

            mHeader.addView(textView);

            CheckBox checkBox = new CheckBox(requireContext());
            // The saved state is applied before the listener is attached, so this initial
            // setChecked does not write back.
            checkBox.setChecked(mViewModel.getCalWeekend(calendar.get(Calendar.DAY_OF_WEEK)));
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setButtonDrawable(R.drawable.check_notes);
            checkBox.setLayoutParams(checkParams);

            checkBox.setOnCheckedChangeListener((c, v) -> {
                // dayNo is filled for this position later in the same pass, before any user tap.
                // If the week starts on Monday, position 0 maps to Calendar.MONDAY (2).
                int numDay = mChecks.indexOfChild(c);
                mViewModel.setCalWeekend(dayNo[numDay], v);
            });

            mChecks.addView(checkBox);
            dayNo[i] = calendar.get(Calendar.DAY_OF_WEEK);
            // Adding to DATE rolls over month and year boundaries, so the weekday sequence stays
            // correct.
            calendar.add(Calendar.DATE, 1);
        }

        ImageButton back = view.findViewById(R.id.back_arrow);
        back.setOnClickListener(view1 -> dismiss());

        return view;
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
        super.onDestroyView();
    }

}
