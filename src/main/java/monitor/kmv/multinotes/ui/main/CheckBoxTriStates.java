package monitor.kmv.multinotes.ui.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import monitor.kmv.multinotes.R;

/**
 * State box of a checklist row: 0 open, 1 done, -1 cancelled. A click moves the state on
 * (0 -> 1 -> -1 -> 0) before the click listener runs, so the listener reads the new state.
 */
public class CheckBoxTriStates extends AppCompatCheckBox {
    private int mState;
    private Drawable mBoxDrawable;
    private Drawable mCancelDrawable;

    public CheckBoxTriStates(Context context) {
        super(context);
        init();
    }

    public CheckBoxTriStates(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckBoxTriStates(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBoxDrawable = getButtonDrawable();
        mCancelDrawable = ContextCompat.getDrawable(getContext(), R.drawable.check_cancel);
    }

    /**
     * Called by performClick before the click listener.
     */
    @Override
    public void toggle() {
        switch (mState) {
            case 0:
                setState(1);
                break;
            case 1:
                setState(-1);
                break;
            default:
                setState(0);
                break;
        }
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        if (state == -1) {
            setButtonDrawable(mCancelDrawable);
        } else {
            setButtonDrawable(mBoxDrawable);
        }
        setChecked(state == 1);
    }
}
