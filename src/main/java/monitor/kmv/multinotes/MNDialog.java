/*
 * Wraps a plain Dialog built from the mn_dialog layout. The constructor looks up the title,
 * message and two button views once, and the setters fill them in and make the title and buttons
 * visible. A caller sets the text and buttons, then calls show(), and closes the dialog from
 * inside its own listeners.
 */
package monitor.kmv.multinotes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The app's small question/message dialog: an optional title, a message and up to two buttons.
 * A button only calls its listener; the listener closes the dialog with dismiss() itself.
 * Kind 1 is the wide form used for longer notices (the update message).
 */
public class MNDialog {
    private final Dialog mDialog;
    private final int mKind;
    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mPositive;
    private final Button mNegative;

    public MNDialog(Context context) {
        // Kind 0 keeps the window at the layout's own width.
        this(context, 0);
    }

    public MNDialog(Context context, int kind) {
        mKind = kind;
        mDialog = new Dialog(context);
        // Must run before setContentView, since window features can't be requested once content is
        // set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.mn_dialog);
        mDialog.setCanceledOnTouchOutside(false);
        if (mDialog.getWindow() != null)
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTitle = mDialog.findViewById(R.id.mn_dialog_title);
        mMessage = mDialog.findViewById(R.id.mn_dialog_message);
        mPositive = mDialog.findViewById(R.id.mn_dialog_positive);
        mNegative = mDialog.findViewById(R.id.mn_dialog_negative);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setTitle(int resId) {
        // Resolves the string through the dialog's context, then takes the String path.
        setTitle(mDialog.getContext().getString(resId));
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setMessage(int resId) {
        setMessage(mDialog.getContext().getString(resId));
    }

    public void setPositiveButton(String label, View.OnClickListener listener) {
        mPositive.setText(label);
        // Replaces any earlier listener; clicking does not dismiss on its own.
        mPositive.setOnClickListener(listener);
        mPositive.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String label, View.OnClickListener listener) {
        mNegative.setText(label);
        mNegative.setOnClickListener(listener);
        mNegative.setVisibility(View.VISIBLE);
    }

    public void show() {
        mDialog.show();
        // Applied after show(), once the window exists: kind 1 spans the full screen width and
        // wraps its height.
        if (mKind == 1 && mDialog.getWindow() != null)
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
