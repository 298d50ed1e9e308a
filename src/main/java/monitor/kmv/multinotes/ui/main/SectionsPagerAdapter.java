/*
 * Supplies ViewPager2 pages: one BoardPlaceFragment per board, then a settings page, then a trash
 * page when the view model reports a positive trash time. getItemCount recomputes the number of
 * extra pages on each call, and createFragment relies on that result to place settings and trash
 * at the end. The tab builders make matching custom tabs. Board tabs are colored from the board's
 * fields with the same sign rule as the board spinner.
 */
package monitor.kmv.multinotes.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.SettingFragment;
import monitor.kmv.multinotes.TrashFragment;
import monitor.kmv.multinotes.database.Entity.Board;

public class SectionsPagerAdapter extends FragmentStateAdapter {

    private final Context mContext;
    private final MNViewModel mViewModel;
    private final int mSize;
    /**
     * Static, so the last reported count is shared by every instance of this adapter; it starts at
     * 0.
     */
    private static int mCount;
    // Number of extra pages after the boards: settings, plus trash when enabled
    private static int dop;

    /**
     * pSize is the number of board pages.
     */
    public SectionsPagerAdapter(@NonNull FragmentActivity fragmentActivity, int pSize) {
        super(fragmentActivity);
        mSize = pSize;
        mContext = fragmentActivity;
        mViewModel = new ViewModelProvider(fragmentActivity).get(MNViewModel.class);
    }

    public SectionsPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, Context pContext, int pSize) {
        super(fragmentManager, lifecycle);
        mSize = pSize;
        mContext = pContext;
        mViewModel = new ViewModelProvider((ViewModelStoreOwner) pContext).get(MNViewModel.class);
    }

    @Override
    public Fragment createFragment(int position) {
        // Calling getItemCount first refreshes dop. With 3 boards and trash on, the count is 5:
        // position 3 is settings, 4 is trash, and positions 0 to 2 give boards 1 to 3, since the
        // numbers passed to newInstance start at 1. With trash off, the count is 4 and position 3
        // is settings.
        if (position == (getItemCount() - dop)) return new SettingFragment();
        else if (dop == 2 && position == (getItemCount() - 1)) return new TrashFragment();
        else return BoardPlaceFragment.newInstance((position + 1));
    }

    @Override
    public int getItemCount() {
        if (mViewModel.getTrashTime() > 0) dop = 2; else dop = 1;
        int count = mSize + dop;
        // A changed count, such as trash being switched on, is notified later on the UI thread
        // rather than from inside this getter.
        if (count != mCount) {
            // Storing the new count before posting means later calls with the same count post
            // nothing more.
            mCount = count;
            new Handler(Looper.getMainLooper()).post(() -> notifyDataSetChanged());
        }
        return mCount;
    }

    public View getTabView(Board pBoard, int pPos) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.custom_tab, null);
        LinearLayout back = v.findViewById(R.id.back_layout);
        TextView title = v.findViewById(R.id.tab_title);
        title.setText(pBoard.title);

        int color;
        int fontColor;

        // A negative color is used as an ARGB value; otherwise it is a palette index resolved by
        // the view model. The font color follows the same sign rule, with dark gray as the
        // default.
        if (pBoard.color < 0) color = pBoard.color;
        else  color = mViewModel.getColorN(pBoard.color);

        if (pBoard.colorfont < 0) fontColor = pBoard.colorfont;
        else  fontColor = Color.DKGRAY;

        // mutate() gives this tab its own background state, so the multiply filter colors only
        // this tab.
        back.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        title.setTextColor(fontColor);

        ImageView icon = v.findViewById(R.id.tab_icon);
        icon.setImageDrawable(ContextCompat.getDrawable(mContext,
                mViewModel.getIcon(pBoard.icon)).mutate());
        DrawableCompat.setTint(icon.getDrawable(), fontColor);
        return v;
    }

    /**
     * The settings tab uses a fixed light background and icon, and leaves the title in the
     * layout's default text color.
     */
    public View getSettingsTabView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.custom_tab, null);
        LinearLayout back = v.findViewById(R.id.back_layout);
        TextView nota = v.findViewById(R.id.tab_title);
        nota.setText(R.string.settings);
        back.getBackground().mutate().setColorFilter(mContext.getColor(R.color.back_light), PorterDuff.Mode.MULTIPLY);
        ImageView img = v.findViewById(R.id.tab_icon);
        img.setImageResource(R.drawable.ic_settings);
        return v;
    }

    /**
     * The trash tab uses fixed trash colors for both its background and its title.
     */
    public View getTrashTabView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.custom_tab, null);
        LinearLayout back = v.findViewById(R.id.back_layout);
        TextView nota = v.findViewById(R.id.tab_title);
        nota.setText(R.string.trash);
        nota.setTextColor(mContext.getColor(R.color.font_trash));
        back.getBackground().mutate().setColorFilter(mContext.getColor(R.color.trash), PorterDuff.Mode.MULTIPLY);
        ImageView img = v.findViewById(R.id.tab_icon);
        img.setImageResource(R.drawable.trash);
        return v;
    }

}
