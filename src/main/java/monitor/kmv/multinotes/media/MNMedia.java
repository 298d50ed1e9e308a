package monitor.kmv.multinotes.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.ArrayList;

import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/**
 * Opens the screens that add or show one media item of a note: MediaViewActivity for photos and
 * videos, AudioDialog for voice notes and MapActivity for locations. Built either for a note (to
 * add) or for an existing Media row (to show).
 */
public class MNMedia {

    /**
     * Request code of MapActivity; the host fragment hands the result to setCoord.
     */
    public static final int REQUEST_COORD = 4;

    private final Context mContext;
    private final long mNoteId;
    private Media mMedia;

    public MNMedia(Context context, long noteId) {
        mContext = context;
        mNoteId = noteId;
    }

    public MNMedia(Context context, Media media) {
        mContext = context;
        mMedia = media;
        mNoteId = media.noteid;
    }

    /**
     * Decodes the picture scaled down to fit into width x height, keeping its proportions. Returns
     * null when the file cannot be decoded.
     */
    public Bitmap setPicSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        // Power-of-two subsampling first, so a large photo is never decoded whole.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        float ratio = Math.max((float) bitmap.getWidth() / width, (float) bitmap.getHeight() / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() / ratio)),
                Math.max(1, (int) (bitmap.getHeight() / ratio)), true);
    }

    /**
     * Opens the pager of the note's photos and videos on this item. Files of the ids in oldList
     * are kept on disk when the viewer deletes their rows.
     */
    public void showPhotoVideo(ArrayList<Integer> oldList) {
        Intent intent = new Intent(mContext, MediaViewActivity.class);
        intent.putExtra("monitor.kmv.multinotes.NOTEID", mNoteId);
        intent.putExtra("media_id", mMedia.id);
        intent.putIntegerArrayListExtra("old_list", oldList);
        mContext.startActivity(intent);
    }

    /**
     * Captures a new photo (type 1) or video (type 4) for the note.
     */
    public void addMedia(int type) {
        Intent intent = new Intent(mContext, MediaViewActivity.class);
        intent.putExtra("monitor.kmv.multinotes.NOTEID", mNoteId);
        intent.putExtra("new_media", type);
        mContext.startActivity(intent);
    }

    /**
     * Plays this voice note; isOld keeps its file when the row is deleted.
     */
    public void showAudio(Fragment host, boolean isOld) {
        Bundle args = new Bundle();
        args.putBoolean("new_audio", false);
        args.putLong("media_id", mMedia.id);
        args.putBoolean("is_old", isOld);
        showDialog(host, new AudioDialog(), args);
    }

    /**
     * Records a new voice note for the note.
     */
    public void addAudio(Fragment host) {
        Bundle args = new Bundle();
        args.putBoolean("new_audio", true);
        args.putLong("monitor.kmv.multinotes.NOTEID", mNoteId);
        showDialog(host, new AudioDialog(), args);
    }

    private void showDialog(Fragment host, DialogFragment dialog, Bundle args) {
        dialog.setArguments(args);
        dialog.show(host.getParentFragmentManager(), null);
    }

    /**
     * Shows this location on the map; a point confirmed there replaces it (see setCoord).
     */
    public void showCoord(Fragment host) {
        String[] coords = mMedia.path.split("\\|");
        Intent intent = new Intent(mContext, MapActivity.class);
        intent.putExtra(MapActivity.COORD_LAT, Double.parseDouble(coords[0]));
        intent.putExtra(MapActivity.COORD_LON, Double.parseDouble(coords[1]));
        intent.putExtra("media_id", mMedia.id);
        host.startActivityForResult(intent, REQUEST_COORD);
    }

    /**
     * Picks a new location for the note; the host passes MapActivity's result to setCoord.
     */
    public void addCoord(Fragment host) {
        host.startActivityForResult(new Intent(mContext, MapActivity.class), REQUEST_COORD);
    }

    /**
     * Stores the point MapActivity returned as a type 5 row with path "lat|lon|address": a new row
     * of the note, or the shown row when the result names one.
     */
    public void setCoord(Intent data) {
        MNViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) mContext).get(MNViewModel.class);
        String path = data.getDoubleExtra(MapActivity.COORD_LAT, 0.0) + "|"
                + data.getDoubleExtra(MapActivity.COORD_LON, 0.0) + "|"
                + data.getStringExtra("address");
        Media media = viewModel.getMediaById(data.getLongExtra("media_id", -1));
        if (media != null) {
            media.path = path;
            viewModel.update(media);
        } else {
            media = new Media();
            media.noteid = mNoteId;
            media.type = MNViewModel.MEDIA_TYPE_COORD;
            media.path = path;
            viewModel.insert(media);
        }
    }
}
