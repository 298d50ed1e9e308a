/*
 * Supplies ViewPager2 pages for a list of media, one fragment per item: a video viewer for video
 * items and a photo viewer for photo items. The page count is the size passed in, not read from
 * the list, so the caller passes the list's own size.
 */
package monitor.kmv.multinotes.media;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.ui.main.MNViewModel;

public class ViewMediaPagerAdapter extends FragmentStateAdapter {
    private final int mSize;
    private final List<Media> mMediaList;

    public ViewMediaPagerAdapter(FragmentActivity fa, int size, List<Media> mediaList) {
        super(fa);
        mSize = size;
        mMediaList = mediaList;
    }

    /**
     * Only the item's id goes into the fragment, which reloads the row itself. A type other than
     * photo or video yields null.
     */
    @Override
    public Fragment createFragment(int i) {
        Media media = mMediaList.get(i);
        Fragment result;
        switch (media.type) {
            case MNViewModel.MEDIA_TYPE_VIDEO:
                result = ViewVideoFragment.newInstance(media);
                break;
            case MNViewModel.MEDIA_TYPE_PHOTO:
                result = ViewPhotoFragment.newInstance(media);
                break;
            default:
                result = null;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return mSize;
    }
}
