/*
 * A read-only rich text view for stored notes. setSpan applies the same "|"-separated JSON span
 * format that EditTextRich.getSpan writes, with the same type codes, and setList lays out a
 * checklist string for display.
 */
package monitor.kmv.editlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;

public class TextViewRich extends AppCompatTextView {
    public final static int TEXT_STYLE_BOLD = 1;
    public final static int TEXT_STYLE_ITALIC = 2;
    public final static int TEXT_STYLE_UNDERLINE = 3;
    public final static int TEXT_STYLE_COLORED = 4;
    // tmpAttr: bold, italic, underline, colored
    private final boolean[] tmpAttr = {false,false,false,false};
    private int mColor;
    private FontPanel mFontPanel;
    private int mDefaultColor = Color.BLACK;
    private final Context mContext;

    public TextViewRich(Context context) {
        super(context);
        mContext=context;
    }

    public TextViewRich(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public TextViewRich(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
    }

    /**
     * Из строки спанов делает спаны
     * @param spans - строка с описанием спанов: JSON-объекты SpanStr, разделённые символом "|"
     */
    public void setSpan(String spans){
        String[] chunks=spans.split("\\|");
        Spannable content = new SpannableString(getText());
        for (String chunk:chunks) {
            Gson g= new Gson();
            EditTextRich.SpanStr span=g.fromJson(chunk,EditTextRich.SpanStr.class );
            if (span==null)return;
            switch (span.getType()){
                case TextViewRich.TEXT_STYLE_BOLD->{content.setSpan(new StyleSpan(Typeface.BOLD),span.getStart(),span.getEnd(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);}
                case TextViewRich.TEXT_STYLE_ITALIC->{content.setSpan(new StyleSpan(Typeface.ITALIC),span.getStart(),span.getEnd(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);}
                case TextViewRich.TEXT_STYLE_UNDERLINE->{content.setSpan(new UnderSpan(),span.getStart(),span.getEnd(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);}
                case TextViewRich.TEXT_STYLE_COLORED->{content.setSpan(new ForegroundColorSpan(span.getParamint()),span.getStart(),span.getEnd(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);}
            }
        }
        this.setText(content);
    }

    /**
     * Text of a checklist note for display: the stored "title|items" becomes the title line
     * followed by the items, as the note cells show it; text without "|" is returned whole.
     */
    public static CharSequence setList(String notetxt){
        // Limit 2 splits only at the first "|": "Buy|milk|eggs" becomes "Buy" and "milk|eggs",
        // shown as "Buy\nmilk|eggs".
        String[] points = notetxt.split("\\|", 2);
        if (points.length > 1) return String.format("%s\n%s", points[0], points[1]);
        return notetxt;
    }

    /**
     * Same role as EditTextRich's UnderSpan, which is private to that class and so cannot be used
     * here.
     */
    private static class UnderSpan extends UnderlineSpan {
    }

}
