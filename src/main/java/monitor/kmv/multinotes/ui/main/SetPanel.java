/*
 * A LinearLayout that fills itself from XML attributes. It reads a title, a subtitle and an icon
 * resource from the SetPanel styleable and inflates set_panel into itself to show them.
 */
package monitor.kmv.multinotes.ui.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import monitor.kmv.multinotes.R;

public class SetPanel extends LinearLayout {

    private String mTitleText;
    private String mSubText;

    private ImageView mIcon;

    /**
     * Created this way, nothing is inflated and the panel has no children.
     */
    public SetPanel(Context context) {
        super(context);
    }

    public SetPanel(Context pContext, AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
        TypedArray a = pContext.obtainStyledAttributes(pAttributeSet, R.styleable.SetPanel, 0, 0);
        mTitleText = a.getString(R.styleable.SetPanel_setTitle);
        mSubText = a.getString(R.styleable.SetPanel_setSub);
        // Returns 0 when the attribute is absent.
        int id = a.getResourceId(R.styleable.SetPanel_setIcon, 0);
        // The values are already copied out, so the TypedArray can be released here.
        a.recycle();
        View v = ((LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.set_panel, this, true);
        TextView title = v.findViewById(R.id.set_panel_title);
        title.setText(mTitleText);
        TextView sub = v.findViewById(R.id.set_panel_sub);
        // The subtitle is parsed as HTML, so markup in the attribute is rendered.
        sub.setText(Html.fromHtml(mSubText));
        mIcon = v.findViewById(R.id.set_panel_icon);
        mIcon.setImageResource(id);
    }

}
