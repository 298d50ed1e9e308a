/*
 * Shows each NoteColor in a spinner as a rhombus swatch, for both the closed spinner and the
 * drop-down list. Each row gets a fresh copy of the back_romb drawable as its background,
 * multiplied by the color's colorBase.
 */
package monitor.kmv.multinotes.ui.main;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Objects;

import monitor.kmv.multinotes.R;

public class ColorSpinnerAdapter extends ArrayAdapter<NoteColor> {
    private List<NoteColor> mColors;
    private Activity mContext;

    public ColorSpinnerAdapter(Activity pContext, int pResource, List<NoteColor> pObjects) {
        super(pContext, pResource, pObjects);
        mColors = pObjects;
        mContext = pContext;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();
        View mySpinner = inflater.inflate(R.layout.list_item_color, parent, false);
        NoteColor color = mColors.get(position);
        LinearLayout main_text = mySpinner.findViewById(R.id.romb_color);

        // mutate() keeps the filter on this copy only, so rows with different colors do not share
        // one tint. requireNonNull throws if the drawable cannot be loaded.
        Drawable background = Objects.requireNonNull(ContextCompat.getDrawable(mContext, R.drawable.back_romb)).mutate();
        main_text.setBackground(background);

        // MULTIPLY scales each channel of the drawable by colorBase, so white parts of the rhombus
        // take exactly that color.
        main_text.getBackground().setColorFilter(color.colorBase, PorterDuff.Mode.MULTIPLY);
        return mySpinner;
    }
}
