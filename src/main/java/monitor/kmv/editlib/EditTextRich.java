/*
 * A rich-text EditText that keeps bold, italic, underline and color as spans and stores them as a
 * "|"-separated list of JSON SpanStr objects. A FontPanel attached with setPanel drives the
 * formatting: its LiveData observers call setActualSpan, which restyles the selection or, with
 * only a cursor, records the choice in tmpAttr. onTextChanged then applies tmpAttr to newly typed
 * text. onSelectionChanged reads the spans under the selection back into tmpAttr and the panel's
 * controls. getSpan serializes the spans, and setSpan or the static setSpanW rebuilds them from
 * that string.
 */
package monitor.kmv.editlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;

import java.util.Objects;

public class EditTextRich extends AppCompatEditText {
    private final Context mContext;
    /**
     * One serialized span as Gson writes and reads it. The field names type, start, end and
     * paramint become the JSON keys, so renaming them breaks strings already stored. type takes
     * the TEXT_STYLE_ values, and start and end are character offsets. paramint carries the color
     * for TEXT_STYLE_COLORED and stays 0 otherwise.
     */
    public static class SpanStr{
        private int type;
        private int start;
        private int end;
        private int paramint;

        public SpanStr(int type, int start, int end,int paramint) {
            this.type = type;
            this.start = start;
            this.end = end;
            this.paramint=paramint;
        }

        /**
         * Leaves paramint at 0; getSpan uses this form for bold, italic and underline.
         */
        public SpanStr(int type, int start, int end) {
            this.type = type;
            this.start = start;
            this.end = end;
        }

        public int getParamint() {
            return paramint;
        }

        public void setParamint(int paramint) {
            this.paramint = paramint;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        @NonNull
        @Override
        public String toString() {
            return "SpanStr{" +
                    "type=" + type +
                    ", start=" + start +
                    ", end=" + end +
                    ", paramint=" + paramint +
                    '}';
        }
    }
    /**
     * Type codes shared by SpanStr, setActualSpan and the serialized string. Each code minus one
     * is the tmpAttr index of its attribute, so bold is tmpAttr[0] and colored is tmpAttr[3].
     */
    public final static int TEXT_STYLE_BOLD = 1;
    public final static int TEXT_STYLE_ITALIC = 2;
    public final static int TEXT_STYLE_UNDERLINE = 3;
    public final static int TEXT_STYLE_COLORED = 4;
    // tmpAttr: bold, italic, underline, colored
    private final boolean[] tmpAttr = {false,false,false,false};
    /**
     * Color for typed text while tmpAttr[3] is on. It is set by the panel's color observer and by
     * onSelectionChanged from the color span under the selection.
     */
    private int mColor;
    private FontPanel mFontPanel;
    /**
     * The color that counts as no color: choosing it in the panel switches the colored attribute
     * off, and it is what the panel's reset cell selects.
     */
    private int mDefaultColor = Color.BLACK;

    public EditTextRich(Context context) {
        super(context);
        mContext=context;
    }

    public EditTextRich(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public EditTextRich(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
    }
    public int getmDefaultColor() {
        return mDefaultColor;
    }

    /**
     * Passed on to a panel that is already attached; setPanel passes it to a panel attached later.
     */
    public void setmDefaultColor(int mDefaultColor) {
        this.mDefaultColor = mDefaultColor;
        if (mFontPanel != null) mFontPanel.setDefColor(mDefaultColor);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mFontPanel == null)return;
        tmpAttr[0]=false;
        tmpAttr[1]=false;
        tmpAttr[2]=false;
        tmpAttr[3]=false;
        if (getText()==null)return;
        Object[] spans = getText().getSpans(selStart, selEnd, Object.class);
        for (Object item : spans) {
            // Exact class comparison: StyleSpan subclasses, and underline spans other than
            // UnderSpan, are not read as formatting.
            if (StyleSpan.class.equals(item.getClass())) {
                int styl = ((StyleSpan) item).getStyle();
                switch (styl) {
                    case Typeface.BOLD -> {
                        mFontPanel.setCheckBold(true);
                        tmpAttr[0] = true;
                    }
                    case Typeface.ITALIC -> {
                        mFontPanel.setCheckItalic(true);
                        tmpAttr[1] = true;
                    }
                }
            } else if (UnderSpan.class.equals(item.getClass())) {
                mFontPanel.setCheckUnderline(true);
                tmpAttr[2] = true;
            } else if (ForegroundColorSpan.class.equals(item.getClass())) {
                mColor = ((ForegroundColorSpan) item).getForegroundColor();
                mFontPanel.setColorButton(mColor);
                tmpAttr[3] = true;
            }

        }
        if (!tmpAttr[0]) {
            mFontPanel.setCheckBold(false);
        }
        if (!tmpAttr[1]) {
            mFontPanel.setCheckItalic(false);
        }
        if (!tmpAttr[2]) {
            mFontPanel.setCheckUnderline(false);
        }
        if (!tmpAttr[3]) {
            mFontPanel.setColorButton(mDefaultColor);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        boolean present;
        // Only growth is handled here. The inserted text is [start, start + lengthAfter), and each
        // of the four attributes is made to match tmpAttr over that range. With
        // SPAN_EXCLUSIVE_INCLUSIVE, text typed at a span's end grows the span, but text typed at
        // its start does not. tmpAttr is still null while the base constructor sets a layout's text.
        if (lengthAfter > lengthBefore && tmpAttr != null) {
            Editable ed=Objects.requireNonNull(getText());
            // текст увеличен
            present = false;
            // Example with bold at 0..5: typing one letter at 2 with bold off gives start 2 and
            // lengthAfter 1. The span has grown to 0..6, so it is cut back to 0..2 and a new bold
            // span covers 3..6, which leaves the letter at 2..3 plain. With bold on, typing at 5
            // yields 0..6 from realstart 0 and max(6, 6).
            StyleSpan[] boldSps = ed.getSpans(start, start + lengthAfter, StyleSpan.class);
            for (final Object span : boldSps) {
                if (((StyleSpan) span).getStyle() == Typeface.BOLD) {
                    present = true;
                    int st = getText().getSpanStart(span);
                    int realstart = Math.min(start, st);
                    int end = getText().getSpanEnd(span);
                    if (tmpAttr[0]) {
                        // With the attribute on, the span is stretched over the inserted text and
                        // keeps its part after it. realstart makes it begin no later than the
                        // insertion point when the span was found inside the new range.
                        getText().setSpan(span, realstart, Math.max(end, start + lengthAfter), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        if (start > st) {
                            getText().setSpan(span, st, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        if (end > start + lengthAfter) {
                            getText().setSpan(new StyleSpan(Typeface.BOLD), start + lengthAfter, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
            if (!present) {
                if (tmpAttr[0]) {
                    getText().setSpan(new StyleSpan(Typeface.BOLD), start, start + lengthAfter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            StyleSpan[] italSps = getText().getSpans(start, start + lengthAfter, StyleSpan.class);
            present = false;
            for (final Object span : italSps) {
                if (((StyleSpan) span).getStyle() == Typeface.ITALIC) {
                    present = true;
                    int st = getText().getSpanStart(span);
                    int realstart = Math.min(start, st);
                    int end = getText().getSpanEnd(span);
                    if (tmpAttr[1]) {
                        getText().setSpan(span, realstart, Math.max(end, start + lengthAfter), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        if (start > st) {
                            getText().setSpan(span, st, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        if (end > start + lengthAfter) {
                            getText().setSpan(new StyleSpan(Typeface.ITALIC), start + lengthAfter, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
            if (!present) {
                if (tmpAttr[1]) {
                    getText().setSpan(new StyleSpan(Typeface.ITALIC), start, start + lengthAfter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            // Underline follows the same steps; every UnderSpan counts, since it has no style to
            // compare.
            UnderSpan[] underSps = getText().getSpans(start, start + lengthAfter, UnderSpan.class);
            present = false;
            for (final Object span : underSps) {
                present = true;
                int st = getText().getSpanStart(span);
                int realstart = Math.min(start, st);
                int end = getText().getSpanEnd(span);
                if (tmpAttr[2]) {
                    getText().setSpan(span, realstart, Math.max(end, start + lengthAfter), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    if (start > st) {
                        getText().setSpan(span, st, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (end > start + lengthAfter) {
                        UnderSpan s = new UnderSpan();
                        getText().setSpan(s, start + lengthAfter, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
            if (!present) {
                if (tmpAttr[2]) {
                    UnderSpan u = new UnderSpan();
                    getText().setSpan(u, start, start + lengthAfter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            ForegroundColorSpan[] foreSps = getText().getSpans(start, start + lengthAfter, ForegroundColorSpan.class);
            present = false;
            for (final Object span : foreSps) {
                // A span of another color than the chosen one is cut like a switched-off one, and
                // the typed text gets a new span in mColor below.
                int color = ((ForegroundColorSpan) span).getForegroundColor();
                int st = getText().getSpanStart(span);
                int realstart = Math.min(start, st);
                int end = getText().getSpanEnd(span);
                if (tmpAttr[3] && color == mColor) {
                    present = true;
                    getText().setSpan(span, realstart, Math.max(end, start + lengthAfter), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    if (start > st) {
                        getText().setSpan(span, st, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (end > start + lengthAfter) {
                        getText().setSpan(new ForegroundColorSpan(color), start + lengthAfter, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
            // present is set only by a span in mColor, so text typed inside a span of another
            // color gets its own new span here.
            if (!present) {
                if (tmpAttr[3]) {
                    getText().setSpan(new ForegroundColorSpan(mColor), start, start + lengthAfter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * Connects a panel: each LiveData observer, tied to the owner's lifecycle, turns a control
     * change into a setActualSpan call. The color observer also stores the color in mColor and
     * treats the default color as switching color off, so choosing it cuts color spans out of the
     * selection. The panel's LiveData is created without a value, so observing dispatches nothing
     * until a control is used.
     */
    public void setPanel(LifecycleOwner owner, FontPanel fp) {
        mFontPanel = fp;
        fp.setDefColor(mDefaultColor);
        fp.getBold().observe(owner, state -> {
            setActualSpan(TEXT_STYLE_BOLD, state, 0);
        });
        fp.getItalic().observe(owner, state -> {
            setActualSpan(TEXT_STYLE_ITALIC, state, 0);
        });
        fp.getUnderline().observe(owner, state -> {
            setActualSpan(TEXT_STYLE_UNDERLINE, state, 0);
        });
        fp.getFontColor().observe(owner, state -> {
            mColor = state;
            setActualSpan(TEXT_STYLE_COLORED, state!=mDefaultColor, state);
        });
    }

    /**
     * Applies one attribute change. With a selection, each span of the same kind found in it is
     * trimmed, split, stretched or replaced according to where it lies. A new span then covers the
     * selection when the attribute is on and no matching span took it over. With only a cursor,
     * the choice is stored in tmpAttr for onTextChanged. param1 is the color for
     * TEXT_STYLE_COLORED and is not used for the other types.
     */
    private void setActualSpan(int type, boolean state,int param1) {
        if (getText() == null) return;
        CharacterStyle span = null;
        int start = getSelectionStart();
        int end = getSelectionEnd();
        switch (type) {
            case TEXT_STYLE_BOLD -> span = new StyleSpan(Typeface.BOLD);
            case TEXT_STYLE_ITALIC -> span = new StyleSpan(Typeface.ITALIC);
            case TEXT_STYLE_UNDERLINE -> span = new UnderSpan();
            case TEXT_STYLE_COLORED -> span = new ForegroundColorSpan(param1);
            default -> span = new StyleSpan(Typeface.NORMAL);
        }
        if (hasSelection()) {
            boolean present = false;
            Object[] sps = getText().getSpans(start, end, Object.class);

            int ss, se;
            // The one new span object is reused across iterations. setSpan on an already attached
            // span moves it, so this loop leaves at most one new span besides color tails.
            for (final Object span1 : sps) {
                if (span.getClass() == span1.getClass()) {
                    // The StyleSpan casts are reached only after the class test and when neither
                    // class is UnderSpan nor ForegroundColorSpan, so both are StyleSpans there;
                    // bold and italic are told apart by style.
                    if (span1.getClass() == UnderSpan.class || span1.getClass() == ForegroundColorSpan.class || ((StyleSpan) span).getStyle() == ((StyleSpan) span1).getStyle()) {
                        // A span of another color than the chosen one is cut out of the selection
                        // like a switched-off one, and the new color is set below.
                        boolean on = state && (span1.getClass() != ForegroundColorSpan.class || ((ForegroundColorSpan) span1).getForegroundColor() == param1);
                        // Once any matching span has been turned into, or kept as, the requested
                        // formatting, present stays true; this keeps the final setSpan below from
                        // adding a duplicate.
                        present = present || on;
                        ss = getText().getSpanStart(span1);
                        se = getText().getSpanEnd(span1);
                        // Example with bold over 0..10 and selection 3..6 switched off: ss 0 <
                        // start 3 and se 10 > end 6. The span becomes 0..3 and a new bold span
                        // takes 6..10.
                        if (ss < start) {
                            // The span starts before the selection and ends inside it. On merges
                            // it into one span over ss..end, and off cuts it at start.
                            if (se <= end) {
                                if (on) {
                                    getText().setSpan(span, ss, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    getText().removeSpan(span1);
                                } else {
                                    getText().setSpan(span1, ss, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                }
                            } else {
                                // The span covers the whole selection. Switching off splits it
                                // into ss..start and a new span at end..se, in the span's own
                                // color; switching on leaves it as it is.
                                if (!on) {
                                    getText().setSpan(span1, ss, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    getText().setSpan(span1.getClass() == ForegroundColorSpan.class ? new ForegroundColorSpan(((ForegroundColorSpan) span1).getForegroundColor()) : span, end, se, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                } else {
                                    // остается без изменений
                                }
                            }

                        } else {
                            // The span starts inside the selection. If it also ends inside, it is
                            // replaced by one over start..end or removed. If it runs past end, it
                            // is kept as end..se when the attribute goes off, and grown back to
                            // start when it goes on.
                            if (se <= end) {
                                if (on) {
                                    getText().setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    getText().removeSpan(span1);
                                } else {
                                    getText().removeSpan(span1);
                                }
                            } else {
                                if (!on) {
                                    getText().setSpan(span1, end, se, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                } else {
                                    getText().setSpan(span1, start, se, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                }
                            }
                        }
                    }
                }
            }
            // No matching span took over the selection, so the new span covers exactly start..end;
            // when the state is off there is nothing left to add.
            if (!present) {
                if (state) {
                    getText().setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        } else {        // без выделения запоминаем атрибут для набираемого текста
            // Types 1 to 4 map to tmpAttr indices 0 to 3; setPanel passes only these four types.
            tmpAttr[type - 1] = state;
        }
    }

    /**
     * Own subclass, so that the exact-class checks in onSelectionChanged and getSpan, and the
     * UnderSpan queries in onTextChanged, handle only underlines this code created.
     */
    private static class UnderSpan extends UnderlineSpan {
    }

    /**
     * Получает строку с данными и текстом, делает из них спанобл
     * @param spans - строка с описанием спанов: JSON-объекты SpanStr, разделённые символом "|"
     * @param text - текст, для которого надо создать спан
     * @return созданый спанобл
     */
    public static Spannable setSpanW(String spans, String text){
        if (spans==null)return new SpannableString(text);
        // String.split drops trailing empty strings, so the "|" that getSpan puts after each
        // object adds no extra chunk. Example: "{"type":1,"start":0,"end":4,"paramint":0}|" on
        // "Hello" makes "Hell" bold.
        String[] chunks=spans.split("\\|");
        Spannable content = new SpannableString(text);
        for (String chunk:chunks) {
            Gson g= new Gson();
            SpanStr span=g.fromJson(chunk,SpanStr.class );
            // A chunk that Gson reads as null ends parsing; spans set from earlier chunks are kept
            // in the result.
            if (span==null)return content;
            // Unknown type codes are skipped. Offsets must lie inside text, because
            // SpannableString.setSpan checks the range.
            switch (span.getType()){
                case EditTextRich.TEXT_STYLE_BOLD->{content.setSpan(new StyleSpan(Typeface.BOLD),span.getStart(),span.getEnd(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);}
                case EditTextRich.TEXT_STYLE_ITALIC->{content.setSpan(new StyleSpan(Typeface.ITALIC),span.getStart(),span.getEnd(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);}
                case EditTextRich.TEXT_STYLE_UNDERLINE->{content.setSpan(new UnderSpan(),span.getStart(),span.getEnd(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);}
                case EditTextRich.TEXT_STYLE_COLORED->{content.setSpan(new ForegroundColorSpan(span.getParamint()),span.getStart(),span.getEnd(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);}
            }
        }
        return content;
    }
    /**
     * Применяет к текущему тексту заданные спаны (если они имеются)
     * @param s - строка с описанием спанов: JSON-объекты SpanStr, разделённые символом "|"
     */
    public void setSpan(String s){
        // Rebuilds from the plain string, so spans already in the editor are replaced by the ones
        // described in s. setText keeps the length the same here, so onTextChanged's growth branch
        // adds no tmpAttr spans.
        setText(EditTextRich.setSpanW(s,getText().toString()));
    }

    /**
     * Walks all spans and writes one JSON SpanStr followed by "|" for each bold, italic, UnderSpan
     * or color span of nonzero length; other classes and styles are left out. Example: bold over
     * 0..5 gives {"type":1,"start":0,"end":5,"paramint":0}|. The result is the input format of
     * setSpanW, setSpan and TextViewRich.setSpan, and it is empty when no such spans exist.
     */
    public String getSpan() {
        StringBuilder sb = new StringBuilder();
        Object[] sps = getText().getSpans(0, getText().length(), Object.class);
        for (final Object span1 : sps) {
            // Zero-length spans are skipped: they would serialize with start equal to end and
            // cover no text.
            if (getText().getSpanStart(span1)==getText().getSpanEnd(span1))continue;
            if (StyleSpan.class.equals(span1.getClass())) {
                int sty = ((StyleSpan) span1).getStyle();
                switch (sty) {
                    case Typeface.BOLD -> sb.append(new Gson().toJson(new SpanStr(EditTextRich.TEXT_STYLE_BOLD, getText().getSpanStart(span1), getText().getSpanEnd(span1))))
                            .append("|");
                    case Typeface.ITALIC -> sb.append(new Gson().toJson(new SpanStr(EditTextRich.TEXT_STYLE_ITALIC, getText().getSpanStart(span1), getText().getSpanEnd(span1))))
                            .append("|");
                }
            } else if (UnderSpan.class.equals(span1.getClass())) {
                sb.append(new Gson().toJson(new SpanStr(EditTextRich.TEXT_STYLE_UNDERLINE, getText().getSpanStart(span1), getText().getSpanEnd(span1))))
                        .append("|");

            } else if (ForegroundColorSpan.class.equals(span1.getClass())) {
                sb.append(new Gson().toJson(new SpanStr(EditTextRich.TEXT_STYLE_COLORED, getText().getSpanStart(span1), getText().getSpanEnd(span1),((ForegroundColorSpan) span1).getForegroundColor()))).append("|");

            }
        }
        return sb.toString();
    }
}
