/*
 * Builds a tooltip balloon that previews one Media record next to an anchor view, and the record's
 * type decides what the preview contains. setBalloon must be called first. It sets the arrow on
 * the shared builder, builds the balloon, and stores the content view and container that every
 * set* helper then fills with a preview, a file info line or a description. Photo, video and
 * contact previews are scaled to about 150 dp, and audio and video get play and mute buttons whose
 * listeners keep their state in one-element arrays. The audio player and its progress timer are
 * stopped and released when the balloon is dismissed.
 */
package monitor.kmv.multinotes.ui.main;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.LifecycleOwner;

import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowOrientationRules;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Locale;
import java.util.Objects;

import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Entity.Media;

public class MNBalloon {
    private final Context mContext;
    /**
     * Replaced on each setBalloon call together with mView and mContainer, so the helpers always
     * work on the balloon built most recently.
     */
    private Balloon mBalloon;
    private ViewGroup mView;
    private LinearLayout mContainer;
    private boolean mLand;
    private Media mMedia;
    private float mDensity;
    private final Balloon.Builder ballonBuilder;
    /**
     * Localized pattern for month, day, year, hour and minute. It is computed once from the first
     * configured locale and used by setFileInfo.
     */
    private final String mFormat;
    /**
     * Both are set by setAudio each time playback starts and stay null until then, which is what
     * the dismiss listener checks for.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;

    /**
     * Density converts the 150 dp preview size to pixels, so density 2.0 gives 300 px. The builder
     * is kept and reused, so every later build shares these settings and only the arrow
     * orientation differs between calls.
     */
    public MNBalloon(Context context, LifecycleOwner lifecycleOwner) {
        mContext = context;
        mDensity           = context.getResources().getDisplayMetrics().density;
        String skeleton = "MMddyyHHmm";
        mFormat = DateFormat.getBestDateTimePattern(context.getResources().getConfiguration().getLocales().get(0), skeleton);
        // Integer.MIN_VALUE makes the balloon wrap its content
        ballonBuilder =  new Balloon.Builder(context)
                .setArrowSize(15)
                .setDismissWhenClicked(true)
                .setArrowPosition(0.5f)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowOrientationRules(ArrowOrientationRules.ALIGN_ANCHOR)
                .setHeight(Integer.MIN_VALUE)
                .setWidth(Integer.MIN_VALUE)
                .setMarginHorizontal((int) 10)
                .setPadding((int) 5)
                .setCornerRadius(4f)
                .setAlpha(0.9f)
                .setElevation(5)
                .setLayout(R.layout.ballon_view)
                .setBackgroundColor(Color.WHITE)
                .setLifecycleOwner(lifecycleOwner);
    }
    public Balloon setBalloon(Media media, boolean land){
        mMedia = media;
        mLand = land;
        // Landscape points the arrow to END; otherwise it points to BOTTOM. The builder keeps
        // whichever orientation was set last until the next call.
        if (mLand) ballonBuilder.setArrowOrientation(ArrowOrientation.END);
        else ballonBuilder.setArrowOrientation(ArrowOrientation.BOTTOM);
        mBalloon   = ballonBuilder.build();
        mView = mBalloon.getContentView();
        mContainer = mView.findViewById(R.id.ballon_container);
        // Types 1, 2 and 4 add a file info line plus a photo, an audio player or a video, and type
        // 3 shows file info only. These four fall back to the last path segment as text, so a path
        // ending in /notes/a.jpg gives a.jpg. Type 5 shows coordinates, type 6 shows a contact
        // whose name is appended to the description, and any other value throws.
        switch (mMedia.type){
            case 1: setFileInfo();
                    setPhoto();
                    setDescription(Uri.parse(mMedia.path).getLastPathSegment(), false);
                    break;
            case 2: setFileInfo();
                    setAudio();
                    setDescription(Uri.parse(mMedia.path).getLastPathSegment(), false);
                    break;
            case 3: setFileInfo();
                    setDescription(Uri.parse(mMedia.path).getLastPathSegment(), false);
                    break;
            case 4: setFileInfo();
                    setVideo();
                    setDescription(Uri.parse(mMedia.path).getLastPathSegment(), false);
                    break;
            case 5: setCoord();
                    setDescription("", false);
                    break;
            case 6: setDescription(setContact(),true);
                    break;
            default:
                throw new IllegalStateException("Unexpected value: " + mMedia.type);
        }
        return mBalloon;
    }
    /**
     * The path holds fields separated by '|': latitude, longitude and an optional third field for
     * the address, as in "lat|lon|addr". An empty path leaves the view blank, while a non-empty
     * path must hold at least two fields.
     */
    private void setCoord(){
        CoordBalloon coordBalloon = new CoordBalloon(mContext);
        mContainer.addView(coordBalloon);
        if(!mMedia.path.isEmpty()) {
            String[] param = mMedia.path.split("\\|");
            coordBalloon.setLat(param[0]);
            coordBalloon.setLon(param[1]);
            if (param.length>2) coordBalloon.setAdr(param[2]);
        }
        // The width is set only after addView, because the view has no layout params until it has
        // a parent.
        coordBalloon.getLayoutParams().width = (int) (150 * mDensity);
    }
    /**
     * Adds a horizontal progress bar and wires the layout's play and mute buttons to a MediaPlayer
     * for the audio at the path. The player loops and begins paused and unmuted.
     */
    private void setAudio(){
        ProgressBar progress = new ProgressBar(mContext, null, 0, R.style.Base_Widget_AppCompat_ProgressBar_Horizontal);
        mContainer.addView(progress);
        progress.setPadding(0,0,0,(int) (30 * mDensity));
        // One-element arrays let the lambdas below read and change the player and the flags, since
        // captured locals must be effectively final.
        final MediaPlayer[] mPlayer = {null};
        // MediaPlayer.create returns null when the source cannot be opened; the balloon then
        // shows no player.
        mPlayer[0] = MediaPlayer.create(mContext, Uri.parse(mMedia.path));
        if (mPlayer[0] == null) return;
        // Progress is counted in milliseconds: the maximum is the duration, and the timer writes
        // the current position.
        progress.setMax(mPlayer[0].getDuration());
        progress.setProgress(0);
        ImageButton playButton = mView.findViewById(R.id.ballon_video_play);
        ImageButton muteButton = mView.findViewById(R.id.ballon_video_mute);
        playButton.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.VISIBLE);
        boolean[] isPlay = {false};
        boolean[] isMute = {false};
        playButton.setImageResource(R.drawable.ic_play);
        muteButton.setImageResource(R.drawable.ic_volume_high);
        mPlayer[0].setOnPreparedListener(mp -> {
            progress.getLayoutParams().width = (int) (150 * mDensity);
            mp.setLooping(true);
            playButton.setOnClickListener(view -> {
                if (isPlay[0]){
                    mPlayer[0].pause();
                    timerHandler.removeCallbacks(timerRunnable);
                    playButton.setImageResource(R.drawable.ic_play);
                    isPlay[0] = false;
                }
                else {
                    mPlayer[0].start();
                    playButton.setImageResource(R.drawable.ic_pause);
                    isPlay[0] = true;
                    // Each start creates a new Handler and Runnable, and the fields are replaced
                    // each time. Pause and dismiss remove the one running.
                    timerHandler = new Handler();
                    timerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mPlayer[0] != null) {
                                try {
                                    progress.setProgress(mPlayer[0].getCurrentPosition());
                                } catch (IllegalStateException ex) {
                                    // The player has already stopped so release it.
                                    mPlayer[0].release();
                                }
                            }
                            // The runnable reposts itself every 500 ms until removeCallbacks is
                            // called on pause or dismiss.
                            timerHandler.postDelayed(this, 500);
                        }
                    };
                    timerHandler.postDelayed(timerRunnable, 0);
                }
            });
            muteButton.setOnClickListener(view -> {
                if (isMute[0]){
                    mPlayer[0].setVolume(1.0F, 1.0F);
                    muteButton.setImageResource(R.drawable.ic_volume_high);
                    isMute[0] = false;
                }
                else {
                    mPlayer[0].setVolume(0.0F, 0.0F);
                    muteButton.setImageResource(R.drawable.ic_volume_off);
                    isMute[0] = true;
                }
            });
            // Removes the timer first, then stops and releases the player. Setting the reference
            // to null makes any timer run still queued skip its update.
            mBalloon.setOnBalloonDismissListener(() -> {
                if (timerHandler != null && timerRunnable != null){
                    timerHandler.removeCallbacks(timerRunnable);
                }
                mPlayer[0].stop();
                mPlayer[0].release();
                mPlayer[0] = null;
                progress.setProgress(0);
            });
        });
    }
    /**
     * Queries the contact URI stored in the path and takes the display name and ID from the first
     * row. It then adds either the contact photo or a gray account icon at 150 dp. It returns the
     * name, or an empty string when the cursor is null or empty or has no name column, and it
     * closes any non-null cursor.
     */
    private String setContact(){
        String name = "";
        // mutate gives this drawable its own state, so tinting it gray leaves other users of the
        // same resource unchanged.
        Drawable img = AppCompatResources.getDrawable(mContext, R.drawable.ic_account).mutate();
        DrawableCompat.setTint(img, Color.GRAY);
        Cursor c = mContext.getContentResolver().query(Uri.parse(mMedia.path),null, null, null, null);

        if (c != null && c.moveToFirst()) {
            int nameFieldColumnIndex = c.getColumnIndex(
                    ContactsContract.PhoneLookup.DISPLAY_NAME);
            if(nameFieldColumnIndex >= 0) {
                name = c.getString(nameFieldColumnIndex);
            }
            int idFieldColumnIndex = c.getColumnIndex(
                    ContactsContract.PhoneLookup._ID);
            // When the ID column is absent, the photo lookup uses 0.
            long contactId = 0;
            if(idFieldColumnIndex >= 0){
                contactId = c.getLong(idFieldColumnIndex);
            }
            Bitmap bitmap = getContactPhoto(mContext, contactId);
            int requiredSize = (int) (150 * mDensity);
            ImageView imageView = new ImageView(mContext);
            mContainer.addView(imageView);
            if (bitmap != null) {

                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                // Integer division gives a whole shrink factor. With density 2 the target is 300
                // px, so a 720x720 photo gets factor 2 and becomes 360x360. A photo under 300 px
                // gets factor 0 and keeps its size.
                int multi = Math.max(width / requiredSize, height / requiredSize);
                bitmap = Bitmap.createScaledBitmap(bitmap, multi != 0 ? width/multi : width,multi != 0 ? height/multi : height, false);
                imageView.setImageBitmap(bitmap);
            }
            else {
                imageView.setBackground(img);
                imageView.getLayoutParams().width = requiredSize;
                imageView.getLayoutParams().height = requiredSize;
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            c.close();
        } else if (c != null) c.close();
        return name;
    }

    /**
     * Appends the display-photo path to the contact's URI and decodes that photo at full size. It
     * returns null when no descriptor comes back or when opening throws IOException.
     */
    public Bitmap getContactPhoto(Context context, long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        try {
            AssetFileDescriptor fd =
                    context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
            if (fd == null) return null;
            InputStream in = fd.createInputStream();
            Bitmap avatar= BitmapFactory.decodeStream(in);
            fd.close();
            return avatar;
        } catch (IOException e) {
            return null;
        }
    }
    /**
     * On API 26 and above, plays the video inline, muted and looping, with play and mute buttons.
     * Older versions show only a still thumbnail.
     */
    private void setVideo(){
        int requiredSize = (int) (150 * mDensity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VideoView video    = new VideoView(mContext);
            mContainer.addView(video);
            video.setVideoURI(Uri.parse(mMedia.path));
            video.requestFocus(0);
            MediaMetadataRetriever m   = new MediaMetadataRetriever();
            m.setDataSource(mMedia.path);
            int videoWidth, videoHeight;
            // A rotation of 90 or 270 swaps width and height so the box matches the picture as
            // shown. For example, a 1920x1080 clip rotated 90 is sized as 1080x1920.
            int rotate = Integer.parseInt(Objects.requireNonNull(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            if (rotate == 0 || rotate == 180) {
                videoWidth = Integer.parseInt(Objects.requireNonNull(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                videoHeight = Integer.parseInt(Objects.requireNonNull(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            } else {
                videoWidth = Integer.parseInt(Objects.requireNonNull(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                videoHeight = Integer.parseInt(Objects.requireNonNull(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            }
            // Float scale that fits the video into a 150 dp square. With density 2, a 1080x1920
            // clip gives max(3.6, 6.4) = 6.4, so the view becomes 168x300.
            float multiplier = Math.max(videoWidth / (150 * mDensity), videoHeight / (150 * mDensity));
            try {
                m.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            LinearLayout.LayoutParams videoLayoutParams = (LinearLayout.LayoutParams) video.getLayoutParams();
            videoLayoutParams.width = (int) (videoWidth / multiplier);
            videoLayoutParams.height = (int) (videoHeight / multiplier);
            video.setLayoutParams(videoLayoutParams);
            ImageButton playButton = mView.findViewById(R.id.ballon_video_play);
            ImageButton muteButton = mView.findViewById(R.id.ballon_video_mute);
            playButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.VISIBLE);
            // Both flags start true because the prepared listener below mutes the video and starts
            // playback before any button is pressed.
            boolean[] isPlay = {true};
            boolean[] isMute = {true};
            video.setOnPreparedListener(mp -> {
                mp.setLooping(true);
                playButton.setOnClickListener(view -> {
                    if (isPlay[0]){
                        mp.pause();
                        playButton.setImageResource(R.drawable.ic_play);
                        isPlay[0] = false;
                    }
                    else {
                        mp.start();
                        playButton.setImageResource(R.drawable.ic_pause);
                        isPlay[0] = true;
                    }
                });
                muteButton.setOnClickListener(view -> {
                    if (isMute[0]){
                        mp.setVolume(1.0F, 1.0F);
                        muteButton.setImageResource(R.drawable.ic_volume_high);
                        isMute[0] = false;
                    }
                    else {
                        mp.setVolume(0.0F, 0.0F);
                        muteButton.setImageResource(R.drawable.ic_volume_off);
                        isMute[0] = true;
                    }
                });
                mp.setVolume(0.0F, 0.0F);
                video.start();
            });
        } else {
            ImageView video = new ImageView(mContext);
            mContainer.addView(video);
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mMedia.path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            // Integer division truncates before the float conversion here. A 1280x720 thumbnail
            // with a 300 px target gives max(4, 2) = 4 and is drawn at 320x180.
            float mult = Math.max(thumb.getWidth() / requiredSize, thumb.getHeight() / requiredSize);
            video.setImageBitmap(Bitmap.createScaledBitmap(thumb,
                    mult != 0 ? (int)((float)thumb.getWidth() / mult) : thumb.getWidth(),
                    mult != 0 ? (int)((float)thumb.getHeight() / mult) : thumb.getHeight(), false));
        }
    }
    /**
     * Decodes the image file in two passes. The first pass, with inJustDecodeBounds, reads only
     * the size; the second decodes a subsampled bitmap.
     */
    private void setPhoto(){
        int requiredSize = (int) (150 * mDensity);
        ImageView image = new ImageView(mContext);
        mContainer.addView(image);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mMedia.path, o);

        int height = o.outHeight;
        // The sample size is how many whole times the 150 dp target fits into the larger side, so
        // a 4000x3000 image with a 300 px target gives 13. A value of 0 or 1 decodes at full size.
        o.inSampleSize = Math.max(o.outWidth / requiredSize, height / requiredSize);
        o.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(mMedia.path, o);
        image.setImageBitmap( bitmap );
    }
    /**
     * With append, shows the description and the name joined by a space, and an empty description
     * leaves a leading space. Otherwise it shows the description, or the name when the description
     * is null or empty. The width is at least 150 dp.
     */
    private void setDescription(String name, boolean append){
        TextView  desc = mView.findViewById(R.id.ballon_desc);
        String s = (mMedia.description != null && !mMedia.description.isEmpty() ?
                mMedia.description : "");
        if (append) desc.setText(String.format("%s %s", s , name));
        else desc.setText(!s.isEmpty()? s : name);
        desc.getLayoutParams().width =
                Math.max(mContainer.getMeasuredWidth(), (int) (150 * mDensity));
    }
    /**
     * Shows the date and size of the file, as in "<date>, 12 Kb". The date starts as now, then on
     * API 26 and above it becomes the creation time, staying now if the attributes can't be read.
     * Below API 26 it is the last-modified time. The size is bytes divided by 1024 with
     * truncation, so 1536 bytes shows 1 Kb.
     */
    private void setFileInfo() {
        TextView   info     = mView.findViewById(R.id.ballon_info);
        info.setVisibility(View.VISIBLE);
        File file = new File(mMedia.path);
        long date = new java.util.Date().getTime();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Path path = file.toPath();
                BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);
                FileTime time = attrs.creationTime();
                date = time.toMillis();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else{
            date = file.lastModified();
        }
        info.setText(String.format(Locale.getDefault(), "%s, %d Kb", DateFormat.format(mFormat, date), file.length()/1024));
    }
}
