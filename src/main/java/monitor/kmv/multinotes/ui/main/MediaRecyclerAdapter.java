/*
 * Shows each attachment of a note as an icon button in a paged RecyclerView grid, and picks the
 * picture by media type: a scaled photo, a video frame, the icon of an app that opens a document,
 * a round contact photo, or a fixed drawable. onCreateViewHolder inflates a cell, and
 * onBindViewHolder hands the Media row to ViewHolder.bind, which sets the image and wires both
 * click handlers to the two listener fields. The helpers getAppIcon, getMimeType and setBitmapSize
 * serve the document and video branches of bind.
 */
package monitor.kmv.multinotes.ui.main;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.media.MNMedia;

public class MediaRecyclerAdapter extends PagingDataAdapter<Media, MediaRecyclerAdapter.ViewHolder> {

    /**
     * Receives the tapped button and the Media row that button shows.
     */
    public interface ItemClickListener {
        void onItemClick(View view, Media media);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View view, Media media);
    }

    private final LayoutInflater mInflater;
    /**
     * Read when a tap happens, not when a cell is bound, so a listener set after cells exist still
     * takes effect; while it is null, taps do nothing.
     */
    private ItemClickListener mClickListener;
    /**
     * While null, a long press returns false and is not consumed.
     */
    private ItemLongClickListener mLongClickListener;
    private final MNViewModel mViewModel;
    private final long mNoteId;
    private final Context mContext;
    /**
     * Screen density factor; previews are sized to 40 times it in pixels, so at density 2.0 the
     * box is 80 px square.
     */
    private final float mDensity;
    private RecyclerView mRecyclerView;

    // data is passed into the constructor
    public MediaRecyclerAdapter(@NonNull DiffUtil.ItemCallback<Media> diffCallback, Context context, float density, long notedid) {
        super(diffCallback);
        this.mInflater = LayoutInflater.from(context);
        this.mDensity = density;
        this.mContext = context;
        mNoteId = notedid;
        // The context must also be a ViewModelStoreOwner, such as an activity; otherwise this cast
        // throws ClassCastException.
        mViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(MNViewModel.class);
    }

    // inflates the cell layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent passed to onCreateViewHolder is the RecyclerView itself, so this cast holds
        // for this adapter.
        mRecyclerView = (RecyclerView) parent;
        View view = mInflater.inflate(R.layout.media_cell, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the image button in each cell
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItem returns null for a placeholder that has not loaded yet, and bind is skipped for
        // it.
        final Media item = getItem(position);
        if (item != null) holder.bind(Objects.requireNonNull(item));
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageButton imageButton;

        ViewHolder(View cell) {
            super(cell);
            imageButton = cell.findViewById(R.id.cell_image_media);
        }

        public void bind(Media media) {

            // Becomes true only for a file-backed row whose path is non-null and which
            // StorageHelper.checkFileEnable accepts; it stays false for locations and contacts,
            // whose path is not a file.
            boolean enable = false;
            // locations and contacts have no file to check
            if (media.type != MNViewModel.MEDIA_TYPE_COORD && media.type != MNViewModel.MEDIA_TYPE_CONTACT && media.path != null) {
                enable = new StorageHelper(mContext).checkFileEnable(media.path);
            }

            MNMedia preview;
            preview = new MNMedia(mContext, media);
            switch (media.type) {
                case MNViewModel.MEDIA_TYPE_PHOTO: // picture
                    if (enable) {
                        // The photo is passed through MNMedia.setPicSize with the 40 dp box
                        // converted to pixels.
                        imageButton.setImageBitmap(preview.setPicSize(media.path, (int) (mDensity * 40), (int) (mDensity * 40)));
                    } else {
                        imageButton.setImageResource(R.drawable.ic_file_remove_outline);
                    }
                    break;
                case MNViewModel.MEDIA_TYPE_COORD: // location
                    imageButton.setImageResource(R.drawable.locate_button);
                    break;
                case MNViewModel.MEDIA_TYPE_AUDIO: // voice record
                    if (enable) {
                        imageButton.setImageResource(R.drawable.voice_but);
                    } else {
                        imageButton.setImageResource(R.drawable.ic_file_remove_outline);
                    }
                    break;
                case MNViewModel.MEDIA_TYPE_DOC: // file
                    // An empty path shows the "file removed" icon.
                    if (media.path != null && media.path.length() != 0) {
                        if (enable) {
                            // Looks up an app that would open the file; null means no activity
                            // matched, and the generic document icon is shown instead.
                            Bitmap appIcon = getAppIcon(media.path);
                            if (appIcon != null) {
                                imageButton.setImageBitmap(setBitmapSize(appIcon, (int) (mDensity * 40), (int) (mDensity * 40)));
                            } else {
                                imageButton.setImageResource(R.drawable.ic_file_document_outline);
                            }
                        } else {
                            imageButton.setImageResource(R.drawable.ic_file_remove_outline);
                        }
                    } else {
                        imageButton.setImageResource(R.drawable.ic_file_remove_outline);
                    }
                    break;
                case MNViewModel.MEDIA_TYPE_VIDEO: // video
                    if (enable) {
                        // Decodes a frame from the video file; when this returns null, as for an
                        // unreadable file, the removed-file icon is shown.
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(media.path, MediaStore.Video.Thumbnails.MINI_KIND);

                        if (thumb != null) {
                            imageButton.setImageBitmap(setBitmapSize(thumb, (int) (mDensity * 40), (int) (mDensity * 40)));
                        } else {
                            imageButton.setImageResource(R.drawable.ic_file_remove_outline);
                        }
                    } else {
                        imageButton.setImageResource(R.drawable.ic_file_remove_outline);
                    }
                    break;
                case MNViewModel.MEDIA_TYPE_CONTACT: // contact
                    // Without READ_CONTACTS the plain account icon is shown.
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        Drawable image = AppCompatResources.getDrawable(mContext, R.drawable.ic_account);
                        DrawableCompat.setTint(Objects.requireNonNull(image).mutate(), Color.GRAY);

                        Cursor contacts = null;
                        try {
                            // For contacts, media.path holds a content URI, and the full row is
                            // queried with every column. Any exception is logged and leaves
                            // contacts null, which leads to the plain account icon below.
                            contacts = mContext.getContentResolver().query(Uri.parse(media.path),
                                    null, null, null, null);
                        } catch (Exception ex) {
                            Log.e("", ex.toString());
                        }

                        if (contacts != null && contacts.moveToFirst()) {
                            // getColumnIndex gives -1 when the row has no thumbnail column, so the
                            // check below keeps getString away from a bad index.
                            int columnIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
                            String imageUri = null;

                            if (columnIndex >= 0)
                                imageUri = contacts.getString(columnIndex);

                            if (imageUri != null) {

                                Bitmap contactPhoto = null;
                                try {
                                    // Loads the thumbnail through the content resolver; on
                                    // IOException the stack trace is printed and contactPhoto
                                    // stays null.
                                    contactPhoto = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(imageUri));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                RoundedBitmapDrawable thumb = RoundedBitmapDrawableFactory.create(mContext.getResources(), contactPhoto);
                                // Clips the drawing to a circle so the photo shows as a round
                                // avatar.
                                thumb.setCircular(true);

                                imageButton.setImageDrawable(thumb);
                            } else {
                                imageButton.setImageResource(R.drawable.ic_account);
                            }
                        } else {
                            imageButton.setImageResource(R.drawable.ic_account);
                        }

                        // Runs after every branch above, so the cursor is closed whether or not a
                        // row was found.
                        if (contacts != null) contacts.close();
                    } else {
                        imageButton.setImageResource(R.drawable.ic_account);
                    }
                    break;
                default:
                    // A type outside the six handled constants stops binding with an exception
                    // rather than leaving some image on the button.
                    throw new IllegalStateException("Unexpected value: " + media.type);
            }

            // Both handlers are set again on every bind, so a recycled button reports the Media it
            // shows now, not the one bound earlier.
            imageButton.setOnLongClickListener(t -> {
                if (mLongClickListener != null)
                    mLongClickListener.onItemLongClick(t, media);
                // A handled long press is consumed, so the ordinary click does not fire after it.
                return mLongClickListener != null;
            });

            imageButton.setOnClickListener(t -> {
                if (mClickListener != null)
                    mClickListener.onItemClick(t, media);
            });
        }
    }

    // icon of the first app that can open the file
    private Bitmap getAppIcon(String path) {
        Drawable d = null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Wraps the file in a content URI under this authority. FileProvider throws
        // IllegalArgumentException when the file lies outside the provider's configured paths.
        Uri photoURI = FileProvider.getUriForFile(mContext, "monitor.kmv.multinotes.provider", new File(path));
        intent.setDataAndType(photoURI, getMimeType(photoURI));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Only the first matching activity is used; with no match, d stays null and the method
        // returns null.
        Iterator<ResolveInfo> resolved = mContext.getPackageManager().queryIntentActivities(intent, 0).iterator();
        if (resolved.hasNext())
            d = resolved.next().loadIcon(mContext.getPackageManager());

        if (d == null) return null;

        // The icon is drawn onto a bitmap of its intrinsic size so that setBitmapSize can scale it
        // like a photo.
        Bitmap bmp = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);

        return bmp;
    }

    public String getMimeType(Uri uri) {
        String mimeType;
        // URIs from getAppIcon use the content scheme, so their type comes from the provider;
        // other URIs are typed by their file extension.
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = mContext.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            // getFileExtensionFromUrl returns an empty string when there is no extension; the map
            // then gives null, and the intent carries no type.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // Lowercased so that "PDF" and "pdf" map to the same type.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    // scales the bitmap to fit into width x height, keeping its proportions
    private Bitmap setBitmapSize(Bitmap bitmap, int width, int height) {
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        // The larger shrink factor makes the longer side fit exactly. Fitting 1920x1080 into 80x80
        // gives ratios 24 and 13.5, so 24 is used and the result is 80x45. A bitmap smaller than
        // the box gets a ratio below 1 and is enlarged.
        float ratio = Math.max((float) bitmapWidth / width, (float) bitmapHeight / height);

        // Passing false turns off filtering, so scaling takes the nearest pixels.
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmapWidth / ratio), (int) (bitmapHeight / ratio), false);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

}
