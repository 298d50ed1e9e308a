/*
 * Lets the user pick a future date and time for an alarm, with an optional repeat period, and
 * hands the choice back to the host activity or to a target fragment. onCreate reads the starting
 * time, period count and period type from the arguments, or restores a saved instant. onCreateView
 * builds the pickers and keeps the shared mCalendar in step with the time wheels, the date wheels,
 * the separate calendar dialog and the two text labels. Each change calls setOkButton, so OK stays
 * enabled only while the chosen moment is later than now. onSaveInstanceState keeps the chosen
 * instant across recreation, and onResume sizes the window from the screen width.
 */
package monitor.kmv.multinotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.PeriodSpinnerAdapter;

/**
  * Date and Time picker fragment
  */
public class DateTimePickerFragment extends DialogFragment
{
    /**
     * Bundle key under which onSaveInstanceState stores mCalendar's milliseconds and onCreate
     * reads them back.
     */
    private static final String CALENDAR = "calendar";
    /**
     * Result extra holding the alarm time in milliseconds; the Delete button sends 0 here.
     */
    public static final String TAG_DATE_SELECT = "alarm_date_select";

    /**
     * Result extra holding the repeat count, which OK never sends below 1.
     */
    public static final String TAG_PERIOD_VAL = "alarm_period_val";

    /**
     * Result extra holding the spinner index of the period unit, or -1 when the alarm does not
     * repeat.
     */
    public static final String TAG_PERIOD_TYPE = "alarm_period_type";

    private TextView mTime;
    private TextView mDate;
    /**
     * Working copy of the chosen instant: every picker listener writes into it, and it is the
     * value checked, saved and returned.
     */
    private Calendar mCalendar;
    private Calendar mtCalendar;
    /**
     * Starting time from the arguments; 0 means there is no alarm yet, and onCreateView then
     * replaces it with the current time.
     */
    private long mDateAlarm;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private ImageButton mCancelButton, mDeleteButton, mOkButton;

    private ImageButton mCalView, mHelpButton;
    private EditText mPeriodValEdit;
    private CheckBox mPeriodCheck;
    private LinearLayout mHelpLayout;
    private LinearLayout mPeriodLayout;
    private Spinner mTypeSpinner;
    private float scale;
    /**
     * Without arguments mPeriodVal defaults to 1 and mPeriodType to -1 (no repeat); afterwards
     * mPeriodType follows the spinner position.
     */
    private int mPeriodVal, mPeriodType;
    /**
     * True when the result goes straight to the host activity through EditDialogListener rather
     * than to the target fragment.
     */
    private boolean mActivity;

    private MNViewModel mViewModel;

    public DateTimePickerFragment(){
    }

    /**
     * Callback for the activity-hosted case; it receives only the alarm time in milliseconds.
     */
    public interface EditDialogListener{
        void updateResult(long dateAlarm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The saved instant is restored before the arguments are read, and onCreateView builds
        // mCalendar from mDateAlarm only while it is still null, so a saved selection wins over
        // the argument.
        if(savedInstanceState != null)
        {
            mCalendar = Calendar.getInstance();
            long millisec = savedInstanceState.getLong(CALENDAR);
            mCalendar.setTimeInMillis(millisec);
        }
        Bundle bundle = getArguments();
        if(bundle != null) {
            mDateAlarm = bundle.getLong("date_alarm", 0);
            mPeriodVal = bundle.getInt("period_val_alarm", 1);
            mPeriodType = bundle.getInt("period_type_alarm", -1);
            mActivity = bundle.getBoolean("from_activity", false);
        }

        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);
    }

    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        Dialog dia = getDialog();
        // Dims the screen behind the dialog by half; requireNonNull throws if the dialog has no
        // window.
        Objects.requireNonNull(dia.getWindow()).setDimAmount(0.5f);

        final View v = inflater.inflate(R.layout.data_time_picker, null);

        // A tap outside the dialog does not close it.
        dia.setCanceledOnTouchOutside(false);

        // Screen density, later used to turn the 40 dp wheel width into pixels.
        scale = getResources().getDisplayMetrics().density;

        // Ask to turn off battery optimization
        mViewModel.battaryOptOff();

        // Request overlay permission
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            // Checked only on Android Q and later; if overlay drawing is not allowed, the system
            // settings page for this package is opened.
            if (!Settings.canDrawOverlays(requireContext()))
            {
                Intent getpermission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + requireActivity().getPackageName()));
                startActivityForResult(getpermission, 111);
            }
        }
        mCancelButton = v.findViewById(R.id.alarm_button_cancel);
        mDeleteButton = v.findViewById(R.id.alarm_button_delete);
        mOkButton = v.findViewById(R.id.alarm_button_ok);
        mCalView = v.findViewById(R.id.pick_calendar);
        mPeriodValEdit = v.findViewById(R.id.time_period_val);
        mPeriodCheck = v.findViewById(R.id.time_period_check);
        mPeriodLayout = v.findViewById(R.id.period_layout);
        mTypeSpinner = v.findViewById(R.id.time_period_type);
        mHelpLayout = v.findViewById(R.id.set_alarm_help);
        mHelpButton = v.findViewById(R.id.pick_calendar_help);

        mCancelButton.setOnClickListener(view -> dia.dismiss());
        // A new alarm starts from the current time and hides Delete, since there is no alarm to
        // remove yet.
        if(mDateAlarm == 0){
            mDateAlarm = System.currentTimeMillis();

            mDeleteButton.setVisibility(View.INVISIBLE);
        }

        if(mCalendar == null) {
            mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(mDateAlarm);
        }

        // Show date and time of alarm
        mTime = v.findViewById(R.id.set_alarm_time);
        // Labels show a 24-hour time such as "09:05" and a date such as "07 March 2025".
        mTime.setText( DateFormat.format("kk:mm", mCalendar.getTime()));
        mDate = v.findViewById(R.id.set_alarm_date);
        mDate.setText( DateFormat.format("dd MMMM yyyy", mCalendar.getTime()));

        // With a new alarm mCalendar equals a moment already past, so OK starts disabled until the
        // time is moved forward.
        setOkButton();

        // Make wider spinners
        LinearLayout.LayoutParams layoutParamsDays = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 4f);
        // The weights 4, 3 and 3.5 share the row width among the day, month and year wheels in
        // that ratio, with 5 px side margins.
        layoutParamsDays.setMargins(5, 0, 5, 0);

        LinearLayout.LayoutParams layoutParamsMounth = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 3f);
        layoutParamsMounth.setMargins(5, 0, 5, 0);

        LinearLayout.LayoutParams layoutParamsYear = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 3.5f);
        layoutParamsYear.setMargins(5, 0, 5, 0);

        LinearLayout.LayoutParams layoutParamsHours = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Reaches the wheel NumberPickers two levels inside the DatePicker. Each wheel's resource
        // entry name picks its width, e.g. a name containing "month" gets weight 3. The casts
        // assume this nesting of the widget's spinner layout.
        mDatePicker = v.findViewById(R.id.date_picker);
        ViewGroup vg1 = (ViewGroup) mDatePicker.getChildAt(0);
        ViewGroup vg2 = (ViewGroup) vg1.getChildAt(0);
        for( int i=0; i< vg2.getChildCount(); i++)
        {
            if( vg2.getChildAt(i) instanceof NumberPicker)
            {
                vg2.getChildAt(i).setBackground( ContextCompat.getDrawable(requireContext(), R.drawable.wheel) );

                String layout_name = getResources().getResourceName(vg2.getChildAt(i).getId() );

                if(layout_name.contains("day"))
                    vg2.getChildAt(i).setLayoutParams(layoutParamsDays);

                if(layout_name.contains("month"))
                    vg2.getChildAt(i).setLayoutParams(layoutParamsMounth);

                if(layout_name.contains("year"))
                    vg2.getChildAt(i).setLayoutParams(layoutParamsYear);
            }
        }

        mTimePicker = v.findViewById(R.id.time_spinner);
        mTimePicker.setIs24HourView(true);
        // Every hour and minute wheel gets the same fixed width of 40 dp, e.g. 120 px at density
        // 3.
        layoutParamsHours.width =  (int) (40*scale);
        ViewGroup shour1 = (ViewGroup) mTimePicker.getChildAt(0);
        ViewGroup shour=(ViewGroup)shour1.getChildAt(0);
        for( int i=0; i< shour.getChildCount(); i++)
        {
            if( shour.getChildAt(i) instanceof NumberPicker)
            {
                shour.getChildAt(i).setBackground( ContextCompat.getDrawable(requireContext(), R.drawable.wheel) );

                shour.getChildAt(i).setLayoutParams(layoutParamsHours);
            }
        }


        // The wheels are seeded before the change listener is attached, so the seeding does not
        // call it.
        mTimePicker.setHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setMinute(mCalendar.get(Calendar.MINUTE));
        // Update Alarm time if changed
        mTimePicker.setOnTimeChangedListener((timePicker, hourOfDay, minute) -> {
            // Only hour and minute are replaced; the date and seconds in mCalendar stay as they
            // were, so OK is checked again.
            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCalendar.set(Calendar.MINUTE, minute);

            mTime.setText(DateFormat.format("kk:mm", mCalendar.getTime()));
            setOkButton();
        });
        // Update Alarm time if changed focus
        mTimePicker.setOnFocusChangeListener((timePicker, hasFocus) -> {
            // On focus loss the hour and minute are copied from the picker once more, so mCalendar
            // matches what the wheels show.
            if(!hasFocus)
            {
                mCalendar.set(Calendar.HOUR_OF_DAY, ((TimePicker) timePicker).getHour());
                mCalendar.set(Calendar.MINUTE, ((TimePicker) timePicker).getMinute());

                mTime.setText(DateFormat.format("kk:mm", mCalendar.getTime()));
                setOkButton();
            }
        });

        // Show date and update Alarm date if changed
        mDatePicker.init(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH),
                (datePicker, year, month, day) -> {
                    // DatePicker months are zero-based, the same as Calendar.MONTH, so no
                    // conversion is needed.
                    mCalendar.set(Calendar.DAY_OF_MONTH, day);
                    mCalendar.set(Calendar.MONTH, month);
                    mCalendar.set(Calendar.YEAR, year);

                    mDate.setText( DateFormat.format("dd MMMM yyyy",  mCalendar.getTime()) );
                    setOkButton();
                });
        // Update date if changed focus
        mDatePicker.setOnFocusChangeListener((datePicker, hasFocus) -> {
            if(!hasFocus)
            {
                mCalendar.set(Calendar.DAY_OF_MONTH, ((DatePicker) datePicker).getDayOfMonth());
                mCalendar.set(Calendar.MONTH, ((DatePicker) datePicker).getMonth());
                mCalendar.set(Calendar.YEAR, ((DatePicker) datePicker).getYear());

                mDate.setText( DateFormat.format("dd MMMM yyyy", mCalendar.getTime()) );
                setOkButton();
            }
        });

        // If period not set - hide period layout
        if(mPeriodType < 0){
            mPeriodCheck.setChecked(false);
            mPeriodLayout.setVisibility(View.GONE);
            mHelpLayout.setVisibility(View.VISIBLE);
        }else{
            mPeriodCheck.setChecked(true);
            mPeriodLayout.setVisibility(View.VISIBLE);
            mHelpLayout.setVisibility(View.GONE);
        }

        mPeriodCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                mPeriodLayout.setVisibility(View.VISIBLE);
                mHelpLayout.setVisibility(View.GONE);
            }else{
                mPeriodLayout.setVisibility(View.GONE);
                mHelpLayout.setVisibility(View.VISIBLE);
            }
        });

        // Shows the incoming count, 1 by default.
        mPeriodValEdit.setText(String.valueOf(mPeriodVal));

        // The position of each entry is the period type index stored and returned: 0 minutes, 1
        // hours, 2 days, 3 weeks, 4 months, 5 years.
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.period_minutes));
        list.add(getString(R.string.period_hours));
        list.add(getString(R.string.period_days));
        list.add(getString(R.string.period_weeks));
        list.add(getString(R.string.period_months));
        list.add(getString(R.string.period_years));

        ArrayAdapter<String> spinnerArrayAdapter = new PeriodSpinnerAdapter(requireActivity(), R.layout.period_type_spinner, list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.list_item_period);
        mTypeSpinner.setAdapter(spinnerArrayAdapter);
        if(mPeriodType < 0) {
            // With no repeat set, the spinner preselects index 2 (days), so ticking the box starts
            // from days.
            mTypeSpinner.setSelection(2);
        }else{
            mTypeSpinner.setSelection(mPeriodType);
        }
        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner index is kept even while the box is unticked; OK sends it only when
                // the box is ticked.
                mPeriodType = pos;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Delete returns time 0, count 1 and type -1 to the target fragment; requireNonNull throws
        // if no target fragment is set.
        mDeleteButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra(TAG_DATE_SELECT, 0L);
            intent.putExtra(TAG_PERIOD_VAL, 1);
            intent.putExtra(TAG_PERIOD_TYPE, -1);

            Objects.requireNonNull(getTargetFragment()).onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            dia.dismiss();
        });

        mOkButton.setOnClickListener(view -> {
            // The activity path passes only the time; no period values are sent.
            if (mActivity) {
                ((EditDialogListener) requireActivity()).updateResult(mCalendar.getTimeInMillis());
            }
            else {
                Intent intent = new Intent();
                intent.putExtra(TAG_DATE_SELECT, mCalendar.getTimeInMillis());
                if (mPeriodCheck.isChecked()) {
                    String val = mPeriodValEdit.getText().toString();
                    // An empty count becomes 1 and values below 1 are raised to 1, e.g. "" → 1 and
                    // "0" → 1, while "3" stays 3.
                    if (val.isEmpty())
                        val = "1";
                    int iVal = Integer.parseInt(val);
                    iVal = (iVal >= 1) ? iVal : 1;
                    intent.putExtra(TAG_PERIOD_VAL, iVal);
                    intent.putExtra(TAG_PERIOD_TYPE, mPeriodType);
                } else {
                    // Unticked box sends the no-repeat pair: count 1 and type -1.
                    intent.putExtra(TAG_PERIOD_VAL, 1);
                    intent.putExtra(TAG_PERIOD_TYPE, -1);
                }

                Objects.requireNonNull(getTargetFragment()).onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
            dia.dismiss();
        });


        // At this point this is the same object as mCalendar, so the calendar dialog edits the
        // shared instant.
        final Calendar finalMCalendar = mCalendar;
        mCalView.setOnClickListener(view -> {
            MNDatePicker datePicker = new MNDatePicker(finalMCalendar.get(Calendar.YEAR),
                                                    finalMCalendar.get(Calendar.MONTH),
                                                    finalMCalendar.get(Calendar.DAY_OF_MONTH));
            datePicker.setDateDialogListener((year, monthOfYear, dayOfMonth) -> {
                // set(year, month, day) keeps the hour and minute already chosen; the wheels are
                // then moved to the new date so that both views agree.
                finalMCalendar.set(year, monthOfYear, dayOfMonth);
                mDate.setText( DateFormat.format("dd MMMM yyyy", finalMCalendar.getTime()) );
                setOkButton();

                mDatePicker.updateDate(year, monthOfYear, dayOfMonth);

                // mtCalendar takes the picked date but the current time of day, not the chosen
                // hour and minute.
                mtCalendar = Calendar.getInstance();
                mtCalendar.set(year, monthOfYear, dayOfMonth);
            });
            datePicker.show(getParentFragmentManager(), "calendar");
        });
        mHelpButton.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), HelpActivity.class);
            // HelpActivity is told which help page to open through the "help_file" extra.
            intent.putExtra("help_file", "_remind.html");
            startActivity(intent);
        });

        return v;
    }

    private void setOkButton(){
        // The check is strict, so an instant equal to or earlier than now disables OK and switches
        // it to the disabled image.
        if(mCalendar.getTimeInMillis() > System.currentTimeMillis()) {
            mOkButton.setEnabled(true);
            mOkButton.setImageResource(R.drawable.bt_ok);
        }
        else{
            mOkButton.setEnabled(false);
            mOkButton.setImageResource(R.drawable.bt_ok_dis);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // First we need to get the size of the screen

        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int orientation = requireActivity().getResources().getConfiguration().orientation;
        if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the dialog takes the width divided by 1.3, e.g. 2340 px becomes 1800;
            // the compound assignment truncates back to int.
            width /= 1.3;
        }

        // Get dialog's window
        Window window = requireDialog().getWindow();
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window is pinned to the top of the screen at the computed width and its content
        // height.
        window.setGravity(Gravity.TOP);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only the instant is saved; the period count and type come back from the arguments in
        // onCreate.
        long millisec = mCalendar.getTimeInMillis();
        outState.putLong(CALENDAR, millisec);
    }
}
