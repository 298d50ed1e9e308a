/*
 * Shows one photo in a zoomable view and reports single taps to the activity. newInstance stores
 * only the media id. onCreate looks the row up through the view model, and onCreateView loads its
 * file path into the view with Glide.
 */
package monitor.kmv.multinotes.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.ui.main.MNViewModel;

public class ViewPhotoFragment extends Fragment {
    private static final String MEDIA_NUM = "media_num";
    private MNViewModel mViewModel;
    private Media mMedia;
    private PhotoView mImgView;

    private TapListener mListener;

    public static ViewPhotoFragment newInstance(Media media) {
        ViewPhotoFragment fragment = new ViewPhotoFragment();
        // Supply num input as an argument.
        Bundle args = new Bundle();
        // An id in the arguments survives fragment recreation, because arguments are restored with
        // the fragment.
        args.putLong(MEDIA_NUM, media.id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);

        if (getArguments() != null) {
            long mNum = getArguments().getLong(MEDIA_NUM);
            // mMedia stays null without arguments, and onCreateView reads its path, so these
            // fragments are created through newInstance.
            mMedia = mViewModel.getMediaById( mNum);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_view,
                container,
                false);
        mImgView = v.findViewById(R.id.img_view);
        Glide.with(this)
                .load(mMedia.path)
                .into(mImgView);
        // A tap with no listener set does nothing. The activity sets the listener when the
        // fragment attaches.
        mImgView.setOnViewTapListener((view, x, y) -> {
            if (mListener != null)
                mListener.updateResult();
        });
        return v;
    }

    /**
     * Fired on each tap; the activity uses it to show its menu.
     */
    public interface TapListener {
        void updateResult();
    }

    public void setTapListener(TapListener tapListener) {
        mListener = tapListener;
    }
}
