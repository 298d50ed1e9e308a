/*
 * Lets the user choose how notes on the board pages are ordered. onCreateView selects the radio
 * button for the stored sort index and sets the reverse box from the stored flag before any
 * listener is attached, so building the view writes nothing. Afterwards each radio change stores
 * the index of the checked button and each reverse change stores the flag, and both flip the
 * shared reset flag so the pages rebuild at once.
 */
package monitor.kmv.multinotes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

import monitor.kmv.multinotes.ui.main.MNViewModel;

/**
 * Order of the notes on the board pages: 0 manual, 1 colour, 2 created, 3 modified, optionally
 * reversed. Every change is stored at once and the pages are rebuilt.
 */
public class SortDialog extends DialogFragment {

    /**
     * A button's position here is the stored sort value, so this order must stay manual, colour,
     * created, modified to match 0 to 3.
     */
    private static final int[] SORT_IDS = {R.id.sort_manual, R.id.sort_color, R.id.sort_date, R.id.sort_datemod};

    private MNViewModel mViewModel;

    public SortDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's model, so that the pages observing the reset flag see the change.
        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.5f);
        View v = inflater.inflate(R.layout.sort_dialog, null);
        dialog.setCanceledOnTouchOutside(false);

        RadioGroup sortGroup = v.findViewById(R.id.sort_group);
        CheckBox reverse = v.findViewById(R.id.sort_reverse);
        ImageButton backButton = v.findViewById(R.id.sort_button_back);

        int sort = mViewModel.getSort();
        // A stored value outside 0..3, such as 7, falls back to manual sorting.
        sortGroup.check(SORT_IDS[sort >= 0 && sort < SORT_IDS.length ? sort : 0]);
        reverse.setChecked(mViewModel.isReverseSort());

        sortGroup.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < SORT_IDS.length; i++) {
                // Maps the checked view id back to its index; an id not in the array stores
                // nothing but still triggers the rebuild.
                if (SORT_IDS[i] == checkedId) mViewModel.putSort(i);
            }
            mViewModel.setReset(!mViewModel.getReset());
        });

        reverse.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mViewModel.putReverseSort(isChecked);
            mViewModel.setReset(!mViewModel.getReset());
        });

        backButton.setOnClickListener(view -> dialog.dismiss());
        return v;
    }
}
