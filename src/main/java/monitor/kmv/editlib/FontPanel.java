/*
 * A compound view holding the font controls that an EditTextRich attaches with setPanel. It
 * inflates font_panel, and its bold, italic and underline checkboxes and its color picker publish
 * their states through LiveData that the editor observes. In the other direction, the editor calls
 * the setCheck methods and setColorButton to show the formatting under its selection. A checkbox
 * whose state changes that way still reports through its listener. A collapse button and an open
 * button switch between two view groups.
 */
package monitor.kmv.editlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

public class FontPanel extends ConstraintLayout {

    /**
     * Color chosen by the reset cell of the color dialog; EditTextRich keeps it equal to its own
     * default color.
     */
    private int mDefColor = Color.BLACK;
    private final MutableLiveData<Boolean> mBold = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mItalic = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mUnderline = new MutableLiveData<>();
    /**
     * Palette for the first 11 cells of the 4 by 3 color grid, in row order; the twelfth cell
     * resets to mDefColor.
     */
    private final int[] mColors = new int[]{
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE, Color.CYAN, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.RED, Color.YELLOW
    };
    private final MutableLiveData<Integer> mFontColor = new MutableLiveData<>();
    private CheckBox checkBold, checkItalic, checkUnderline;
    private ImageButton mUp, mOpen, mColor;


    public FontPanel(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout, also for the one-argument constructor; the setters below use the view
     * fields found here.
     */
    public FontPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.font_panel, this, true);
        checkBold = view.findViewById(R.id.fp_checkB);
        checkBold.setOnCheckedChangeListener((buttonView, isChecked) -> mBold.setValue(isChecked));
        checkItalic = view.findViewById(R.id.fp_checkI);
        checkItalic.setOnCheckedChangeListener((buttonView, isChecked) -> mItalic.setValue(isChecked));
        checkUnderline = view.findViewById(R.id.fp_checkU);
        checkUnderline.setOnCheckedChangeListener((buttonView, isChecked) -> mUnderline.setValue(isChecked));
        ConstraintLayout fp_l = view.findViewById(R.id.fp_l);
        Group open_group = view.findViewById(R.id.group_open);
        Group close_group = view.findViewById(R.id.group_close);
        mUp = view.findViewById(R.id.fp_close);
        mUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open_group.setVisibility(View.GONE);
                close_group.setVisibility(View.VISIBLE);
                fp_l.setBackground(null);
            }
        });
        mOpen = view.findViewById(R.id.fp_open);
        mOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open_group.setVisibility(View.VISIBLE);
                close_group.setVisibility(View.GONE);
                fp_l.setBackgroundResource(R.drawable.el_back_trans);
            }
        });
        mColor = view.findViewById(R.id.fp_Color);
        mColor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                getColorDialog();
            }
        });
    }

    /**
     * Sets the LiveData and the checkbox. When the checkbox state changes, its listener sets the
     * same value again.
     */
    public void setBold(Boolean mBold) {
        this.mBold.setValue(mBold);
        checkBold.setChecked(mBold);
    }


    public LiveData<Boolean> getBold() {
        return mBold;
    }

    public void setItalic(Boolean mItalic) {
        this.mItalic.setValue(mItalic);
        checkItalic.setChecked(mItalic);
    }

    public LiveData<Boolean> getItalic() {
        return mItalic;
    }

    public void setUnderline(Boolean mUnderline) {
        this.mUnderline.setValue(mUnderline);
        checkUnderline.setChecked(mUnderline);
    }

    public LiveData<Boolean> getUnderline() {
        return mUnderline;
    }

    /**
     * Publishes the color to observers and tints the button; the color dialog's cells call this.
     */
    public void setFontColor(Integer color) {
        this.mFontColor.setValue(color);
        setColorButton(color);

    }

    public LiveData<Integer> getFontColor() {
        return mFontColor;
    }


    public int getDefColor() {
        return mDefColor;
    }

    public void setDefColor(int mDefColor) {
        this.mDefColor = mDefColor;
    }

    /**
     * Opens an undimmed dialog with a 4 by 3 grid of color cells, placed at the color button. Cell
     * index ind is j * 3 + i, so row 3, column 2 gives 11, the reset cell with the cross, and
     * indices 0 to 10 take mColors. A click publishes the color through setFontColor and closes
     * the dialog.
     */
    private void getColorDialog() {
        int[] l = {0, 0};
        mColor.getLocationInWindow(l);
        final Dialog dlg = new Dialog(getContext());
        dlg.setContentView(R.layout.fp_color_dialog);
        dlg.getWindow().setDimAmount(0.0f);
        GridLayout grid = dlg.findViewById(R.id.fp_color_grid);
        int r = 4;
        int c = 3;
        grid.setRowCount(r);
        grid.setColumnCount(c);
        for (int j = 0; j < r; j++) {
            for (int i = 0; i < c; i++) {
                final int ind = j * 3 + i;
                ImageButton im = new ImageButton(getContext());
                im.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                // mutate gives each cell its own drawable state, so tinting one cell does not tint
                // the others that share the resource.
                im.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.el_font_butt).mutate());
                if (ind == 11) {
                    im.setImageResource(R.drawable.el_cross);
                } else {
                    DrawableCompat.setTint(im.getBackground(), mColors[ind]);
                }
                GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                param.columnSpec = GridLayout.spec(i);
                param.rowSpec = GridLayout.spec(j);
                param.setMargins(5, 5, 5, 5);
                im.setLayoutParams(param);
                im.setOnClickListener(v -> {
                    if (ind == 11) {
                        setFontColor(mDefColor);
                    } else {
                        setFontColor(mColors[ind]);
                    }
                    dlg.dismiss();
                });
                grid.addView(im);
            }
        }
        // Показываем Dialog
        dlg.show();
        // Attributes are changed after show(). With TOP | LEFT, x and y place the dialog's
        // top-left corner at the button's window coordinates.
        WindowManager.LayoutParams wmlp = Objects.requireNonNull(dlg.getWindow()).getAttributes();

        int w = wmlp.width; // left edge is given, so the width is not needed here
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;

        wmlp.x = l[0];   //x position
        wmlp.y = l[1];   //y position
        dlg.getWindow().setAttributes(wmlp);
    }

    public void setCheckBold(boolean check) {
        checkBold.setChecked(check);
    }

    public void setCheckItalic(boolean check) {
        checkItalic.setChecked(check);
    }

    public void setCheckUnderline(boolean check) {
        checkUnderline.setChecked(check);
    }

    /**
     * Tints the button's image, whereas the grid cells tint their backgrounds; no LiveData is
     * changed.
     */
    public void setColorButton(int color) {
        DrawableCompat.setTint(mColor.getDrawable(), color);
    }
}
