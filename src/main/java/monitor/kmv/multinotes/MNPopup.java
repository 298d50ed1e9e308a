/*
 * A Dialog whose whole content is one vertical white LinearLayout. Each addItem call appends one
 * view to that column, so items appear top to bottom in call order. A click only runs the item's
 * listener; the popup closes on a touch outside or when a listener dismisses it. Sizes are given
 * in dp and converted by dp().
 */
package monitor.kmv.multinotes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small popup window holding a column of buttons: icon-only items (media menu) or icon with a
 * label (note menu). Items can be added before or after show().
 */
public class MNPopup extends Dialog {
    private final LinearLayout mItems;

    public MNPopup(Context context) {
        super(context);
        // Requested before setContentView, as window features require.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        mItems.setBackgroundColor(Color.WHITE);
        setContentView(mItems);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Icon-only item.
     */
    public void addItem(int drawableRes, View.OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(drawableRes);
        // No background, so the button shows only its icon on the white column.
        button.setBackground(null);
        int pad = dp(8);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(listener);
        mItems.addView(button);
    }

    /**
     * Item with an icon left of its label.
     */
    public void addItem(int drawableRes, String label, View.OnClickListener listener) {
        TextView item = new TextView(getContext());
        item.setText(label);
        item.setTextColor(Color.BLACK);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // Icon on the left only; 0 means no drawable for the top, right and bottom.
        item.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        item.setCompoundDrawablePadding(dp(8));
        int pad = dp(8);
        // Extra right padding of 16 dp keeps the label off the popup's edge.
        item.setPadding(pad, pad, dp(16), pad);
        item.setOnClickListener(listener);
        mItems.addView(item);
    }

    private int dp(int value) {
        // The result is truncated to whole pixels: 8 dp at density 1.5 gives 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
