/*
 * Shows a DatePicker in a dialog that starts at the date given to the constructor. OK passes the
 * picked year, month and day to the registered listener and then dismisses; Cancel only dismisses.
 * The date survives recreation: onSaveInstanceState reads it from the picker, and onCreate
 * restores it before onCreateView applies it. The listener field is static, so every instance
 * shares it, and a fragment recreated by the system still reports to the last listener set.
 */
package monitor.kmv.multinotes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public class MNDatePicker extends DialogFragment {

    private int mYear, mMonth, mDayOfMonth;
    private static final String M_YEAR = "year";
    private static final String M_MONTH = "month";
    private static final String M_DAY = "day";
    private DatePicker mDatePicker;
    private ImageButton mOkButton;
    private ImageButton mCancelButton;

    private static DateDialogListener mListener;

    /**
     * The framework recreates fragments through this constructor, leaving the date at 0 until
     * onCreate restores it.
     */
    public MNDatePicker() {

    }

    public MNDatePicker(int year, int month, int dayOfMonth) {
        mYear = year;
        mMonth = month;
        mDayOfMonth = dayOfMonth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mYear = savedInstanceState.getInt(M_YEAR);
            mMonth = savedInstanceState.getInt(M_MONTH);
            mDayOfMonth = savedInstanceState.getInt(M_DAY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog and its window must be non-null here, so the fragment has to be shown as a
        // dialog.
        final Dialog d = getDialog();
        Objects.requireNonNull(d.getWindow()).setDimAmount(0.5F);
        View v = inflater.inflate(R.layout.date_picker, null);
        d.setCanceledOnTouchOutside(false);

        mDatePicker = v.findViewById(R.id.mn_date_picker);
        mOkButton = v.findViewById(R.id.cal_button_ok);
        mCancelButton = v.findViewById(R.id.cal_button_cancel);

        // Months follow DatePicker's zero-based numbering, 0 for January, and the values reported
        // on OK do too.
        mDatePicker.updateDate(mYear, mMonth, mDayOfMonth);

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mDatePicker.getDayOfMonth();
                    mListener.updateResult(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                }
                d.dismiss();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        return v;
    }

    public void setDateDialogListener(DateDialogListener listener) {
        mListener = listener;
    }

    public interface DateDialogListener {
        void updateResult(int year, int mount, int day);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the picker before saving, so a date that was changed but not confirmed survives
        // recreation.
        mYear = mDatePicker.getYear();
        mMonth = mDatePicker.getMonth();
        mDayOfMonth = mDatePicker.getDayOfMonth();
        outState.putInt(M_YEAR, mYear);
        outState.putInt(M_MONTH, mMonth);
        outState.putInt(M_DAY, mDayOfMonth);
    }
}
