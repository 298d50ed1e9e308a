/*
 * Renders each Board as a spinner row, for both the closed spinner and its drop-down list. Each
 * row's background is multiplied by the board color, and the title and icon share one font color.
 * Palette colors and icon ids are resolved through the activity's MNViewModel.
 */
package monitor.kmv.multinotes.ui.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.List;

import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Entity.Board;

public class BoardSpinnerAdapter extends ArrayAdapter<Board> {
    private List<Board> mBoards;
    private Activity mContext;
    private final MNViewModel mViewModel;

    public BoardSpinnerAdapter(Activity pContext, int pResource, List<Board> pObjects) {
        super(pContext, pResource, pObjects);
        mBoards = pObjects;
        mContext = pContext;
        // The cast throws ClassCastException unless the activity is a ViewModelStoreOwner. Because
        // the activity is the owner, this is the same MNViewModel the activity's other users of
        // the provider get.
        mViewModel = new ViewModelProvider((ViewModelStoreOwner) mContext).get(MNViewModel.class);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Both views route here, so the selected item and the drop-down rows look the same; a new row
     * is inflated on every call and convertView is not used.
     */
    private View getCustomView(final int position, View convertView, ViewGroup parent) {
        View mySpinner = mContext.getLayoutInflater().inflate(R.layout.list_item_board, parent, false);

        final Board board = mBoards.get(position);
        final TextView main_text = mySpinner.findViewById(R.id.list_item_title);
        main_text.setText(board.title);

        int color;
        int fontColor;
        LinearLayout back = mySpinner.findViewById(R.id.back_color);

        // Negative values are ARGB colors; otherwise an index into the palette
        if (board.color < 0) color = board.color;
        else color = mViewModel.getColorN(board.color);

        // An opaque ARGB int such as 0xFF336699 has its sign bit set and so is negative; any
        // non-negative font value falls back to dark gray.
        if (board.colorfont < 0) fontColor = board.colorfont;
        else fontColor = Color.DKGRAY;

        // mutate() gives this row its own drawable state, so the filter does not recolor other
        // views sharing the background resource.
        back.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        main_text.setTextColor(fontColor);

        ImageView img = mySpinner.findViewById(R.id.list_item_icon);
        img.setImageDrawable(ContextCompat.getDrawable(mContext, mViewModel.getIcon(board.icon)).mutate());
        // The icon is tinted on its mutated copy so it matches the title color.
        DrawableCompat.setTint(img.getDrawable(), fontColor);

        return mySpinner;
    }
}
