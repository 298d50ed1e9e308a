package monitor.kmv.multinotes.ui.main;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter for short text choices (reminder periods, date display). Both the closed view and
 * the drop-down rows are layouts whose root is a TextView.
 */
public class PeriodSpinnerAdapter extends ArrayAdapter<String> {

    public PeriodSpinnerAdapter(Context pContext, int pResource, List<String> pObjects) {
        super(pContext, pResource, pObjects);
    }
}
