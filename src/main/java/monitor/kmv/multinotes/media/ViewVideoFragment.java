/*
 * Plays one video in a VideoView with a system MediaController and reports taps to the activity.
 * Like the photo page, it receives only the media id, reloads the row in onCreate and turns its
 * path into a URI in onCreateView. The lifecycle hooks pause playback when the page leaves the
 * foreground, resume and seek when it returns, and stop playback when it is destroyed.
 */
package monitor.kmv.multinotes.media;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.ui.main.MNViewModel;

public class ViewVideoFragment extends Fragment {
    private static final String MEDIA_NUM = "media_num";
    private MNViewModel mViewModel;
    private Media mMedia;
    private VideoView mVideoView;

    private TapListener mListener;

    public static ViewVideoFragment newInstance(Media media) {
        ViewVideoFragment fragment = new ViewVideoFragment();
        // Supply num input as an argument.
        Bundle args = new Bundle();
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
        View v = inflater.inflate(R.layout.fragment_video_view, container, false);
        mVideoView = v.findViewById(R.id.video_view);
        mVideoView.setVideoURI(Uri.parse(mMedia.path));
        mVideoView.requestFocus(0);
        // The controller supplies play, pause and seek controls over the video.
        MediaController mediaController = new MediaController(requireContext());
        mVideoView.setMediaController(mediaController);
        // A click with no listener set does nothing. The activity sets the listener when the
        // fragment attaches.
        mVideoView.setOnClickListener(view -> {
            if (mListener != null)
                mListener.updateResult();
        });
        return v;
    }

    public interface TapListener {
        void updateResult();
    }

    public void setTapListener(TapListener tapListener) {
        mListener = tapListener;
    }

    /**
     * Pauses only when the player reports it can. The superclass call runs afterwards.
     */
    @Override
    public void onPause() {
        if (mVideoView.canPause()) {
            mVideoView.pause();
        }
        super.onPause();
    }

    /**
     * The null check covers a resume before onCreateView has run. The player then resumes and
     * moves to 10 ms into the video.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(null != mVideoView) {
            mVideoView.resume();
            mVideoView.seekTo(10);
        }
    }

    @Override
    public void onDestroy() {
        if(null != mVideoView) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
