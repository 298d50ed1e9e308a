/*
 * Shows the photos and videos of one note in a swipeable pager. When the intent asks for new
 * media, it first launches the system camera to record into a new file under the app's external
 * storage. onCreate reads the note id, the media id to open at, an id list and the capture type
 * from the intent, then observes the note's media. Each list emission rebuilds the pager, opens it
 * on the requested item and keeps mCurrentMedia in step with the visible page. Delete, gallery
 * copy and share all act on mCurrentMedia. The capture file's path lives in mNewMediaPath, which
 * createMediaFile sets and the result callback either stores as a row or deletes.
 */
package monitor.kmv.multinotes.media;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.TransitionManager;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import monitor.kmv.multinotes.MNDialog;
import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.StorageHelper;

public class MediaViewActivity extends AppCompatActivity {

    private static final String TAG = "PhotoActivity";
    public static final String NOTE_NUM = "note_num";
    public static final String MEDIA_NUM = "media_num";
    private static final String MEDIA_TYPE = "media_type";

    private MNViewModel mViewModel;
    /**
     * Item that delete, copy and share act on. It stays null until set. The observer sets it only
     * when no capture was requested; otherwise it comes from page changes.
     */
    Media mCurrentMedia;

    /**
     * Both are -1 when the intent lacks them. mMediaNum picks the page to open and is replaced by
     * the inserted row id after a successful capture, so the next list emission opens on the new
     * item.
     */
    private long mNoteNum, mMediaNum;
    /**
     * Capture type from the intent, 0 for plain viewing. A nonzero value also keeps the activity
     * open while the list is empty.
     */
    private int mTypeNew;
    /**
     * Ids whose files stay on disk when their rows are deleted; see checkOld.
     */
    private ArrayList<Integer> mOldList;
    private StorageHelper mSH;
    private Uri mediaURI;
    /**
     * Absolute path of the file handed to the camera. It is saved across recreation so the result
     * callback can still store or remove it.
     */
    private String mNewMediaPath;
    /**
     * Kept so the callback bound to the previous list can be unregistered before a new one is
     * registered.
     */
    private ViewPager2.OnPageChangeCallback pagerCallback;

    private ConstraintSet mConstraintSet;
    private ConstraintLayout mMainLayout, mMenuLayout;

    private ImageButton mButtonDel;
    private ImageButton mButtonBack;
    private ImageButton mButtonShare;
    private ImageButton mButtonCopy;
    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the result API requires. A grant resumes the copy that asked for it.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    imgCopy();
                }
            });
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);
        mSH = new StorageHelper(this);
        // Registered before any launch. On RESULT_OK the prepared file becomes a Media row of the
        // requested type for this note.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK){
                        Media media = new Media();
                        media.noteid = mNoteNum;
                        media.type = mTypeNew;
                        media.path = mNewMediaPath;

                        mMediaNum = mViewModel.insert(media);
                    } else {
                        // A cancelled capture leaves no empty file behind.
                        new File(mNewMediaPath).delete();
                    }
                });

        // A recreated activity keeps the file prepared for the capture already under way.
        if (savedInstanceState != null)
            mNewMediaPath = savedInstanceState.getString("new_media_path");

        Intent intent = getIntent();
        if (intent != null) {
            // A default of -1 matches no row, so an unmatched media id falls back to the first
            // page below.
            mNoteNum = intent.getLongExtra("monitor.kmv.multinotes.NOTEID", -1);
            mMediaNum = intent.getLongExtra("media_id", -1);
            mOldList = intent.getIntegerArrayListExtra("old_list");
            mTypeNew = intent.getIntExtra("new_media", 0);
            // Capture starts before the layout is set, and only on the first creation; the pager is
            // still filled by the observer below.
            if (mTypeNew > 0 && savedInstanceState == null)
                getCamera(mTypeNew);
        }

        setContentView(R.layout.activity_media_view);

        mMenuLayout = findViewById(R.id.photo_menu_layout);
        mMainLayout = findViewById(R.id.view_media_constraintLayout);

        // Each emission replaces the adapter, so the pager reflects inserts and deletes made
        // through the view model.
        mViewModel.getPhotoVideoInNote(mNoteNum).observe(this, list -> {
            if (list.size() > 0) {
                // Linear search for the requested id. With ids 5, 8, 9 and mMediaNum 8, i ends at
                // 1. With mMediaNum -1, i reaches 3 and is reset to 0.
                int i = 0;
                for (Media m : list) {
                    if (m.id == mMediaNum)
                        break;
                    i++;
                }
                if (i >= list.size())
                    i = 0;
                ViewMediaPagerAdapter adapter = new ViewMediaPagerAdapter(this, list.size(), list);
                ViewPager2 viewPager = findViewById(R.id.view_pager);
                viewPager.setAdapter(adapter);
                if (mTypeNew == 0)
                    mCurrentMedia = list.get(i);
                if (pagerCallback != null)
                    viewPager.unregisterOnPageChangeCallback(pagerCallback);
                pagerCallback = new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        mCurrentMedia = list.get(position);
                        super.onPageSelected(position);
                    }
                };
                viewPager.registerOnPageChangeCallback(pagerCallback);
                viewPager.setCurrentItem(i);
                // Fragments are created lazily by the adapter, so the menu tap listener is
                // attached to each photo or video fragment as it attaches.
                getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
                    if (fragment instanceof ViewVideoFragment || fragment instanceof ViewPhotoFragment) {
                        if (fragment instanceof ViewPhotoFragment)
                            ((ViewPhotoFragment) fragment).setTapListener(this::showMenu);
                        else
                            ((ViewVideoFragment) fragment).setTapListener(this::showMenu);
                    }
                });
            } else
                if (mTypeNew == 0)
                    finish();
        });

        mButtonDel = findViewById(R.id.image_button_del);
        mButtonCopy = findViewById(R.id.image_button_gal);
        mButtonBack = findViewById(R.id.image_button_back);
        mButtonShare = findViewById(R.id.image_button_share);
        // mutate() gives each button its own drawable, so the white tint does not carry over to
        // other users of the same resource.
        DrawableCompat.setTint(mButtonDel.getDrawable().mutate(), Color.WHITE);
        DrawableCompat.setTint(mButtonCopy.getDrawable().mutate(), Color.WHITE);
        DrawableCompat.setTint(mButtonBack.getDrawable().mutate(), Color.WHITE);
        DrawableCompat.setTint(mButtonShare.getDrawable().mutate(), Color.WHITE);

        mButtonBack.setOnClickListener(v -> finish());

        mButtonDel.setOnClickListener(v -> {
            if (mCurrentMedia != null) {
                MNDialog dialog = new MNDialog(this);
                dialog.setMessage(R.string.warn_del_image);
                dialog.setPositiveButton("yes", a -> {
                    dialog.dismiss();
                    File del = new File(mCurrentMedia.path);
                    // Files whose ids are in mOldList stay on disk; only the database row is
                    // removed for them.
                    if (!checkOld(mCurrentMedia))
                        del.delete();
                    mViewModel.delete(mCurrentMedia);
                });
                dialog.setNegativeButton("no", a -> dialog.dismiss());
                dialog.show();
            }
        });

        mButtonCopy.setOnClickListener(v -> {
            // Below API 29 write permission is asked for before copying, and the launcher resumes
            // the copy if it is granted. From API 29 the image store takes the copy without it.
            if (Build.VERSION.SDK_INT >= 29
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                imgCopy();
            } else {
                requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });

        mButtonShare.setOnClickListener(v -> shareMedia());
    }

    /**
     * Decodes the current file to a bitmap and inserts it into the system image store under its
     * file name. A dialog reports the result, and a null return from insertImage counts as
     * failure.
     */
    private void imgCopy() {
        if ((mCurrentMedia == null) || (mCurrentMedia.path == null)) {
            return;
        }
        Bitmap bmp = BitmapFactory.decodeFile(mCurrentMedia.path);
        // Keeps the text after the last slash, so "a/b/c.jpg" gives "c.jpg". With no slash,
        // lastIndexOf returns -1 and the whole path is used.
        String name = mCurrentMedia.path.substring(mCurrentMedia.path.lastIndexOf("/") + 1);
        String resultCopy = MediaStore.Images.Media.insertImage(getContentResolver(),
                bmp, name, "multinotes");
        MNDialog dialog = new MNDialog(this);
        if (resultCopy == null) {
            dialog.setMessage(R.string.warn_copy_image);
        } else {
            dialog.setMessage(R.string.image_copied);
        }
        dialog.setPositiveButton("yes", v -> dialog.dismiss());
        dialog.show();

    }

    /**
     * Expands the menu bar to its content height with an animated transition, then collapses it to
     * zero height 5 seconds later. Each tap runs a new expand and schedules its own collapse.
     */
    private void showMenu() {
        mConstraintSet = new ConstraintSet();
        mConstraintSet.clone(mMainLayout);
        TransitionManager.beginDelayedTransition(mMainLayout);
        mConstraintSet.constrainHeight(R.id.photo_menu_layout, ViewGroup.LayoutParams.WRAP_CONTENT);
        mConstraintSet.applyTo(mMainLayout);
        mMenuLayout.postDelayed(() -> {
            mConstraintSet.clone(mMainLayout);
            TransitionManager.beginDelayedTransition(mMainLayout);
            mConstraintSet.constrainHeight(R.id.photo_menu_layout, 0);
            mConstraintSet.applyTo(mMainLayout);
        }, 5000);
    }

    private void shareMedia() {
        if (mCurrentMedia == null) {
            return;
        }
        File shareFile = new File(mCurrentMedia.path);
        Uri uriImage = FileProvider.getUriForFile(this,
                "monitor.kmv.multinotes.provider", shareFile);
        Intent baseShareIntent = new Intent();
        baseShareIntent.setAction(Intent.ACTION_SEND);
        baseShareIntent.putExtra(Intent.EXTRA_STREAM, uriImage);
        baseShareIntent.setType(mCurrentMedia.type == MNViewModel.MEDIA_TYPE_VIDEO ? "video/*" : "image/*");

        PackageManager packageManager = this.getPackageManager();
        // Lists every activity that can receive the send. If the list is empty, nothing is
        // started.
        List<ResolveInfo> listResInfo = packageManager.queryIntentActivities(baseShareIntent, 0);

        // Own activities are excluded from the chooser, all others are offered
        List<Intent> extraShareIntents = new ArrayList<>();
        List<ComponentName> compDel = new ArrayList<>();
        if (!listResInfo.isEmpty()) {
            for (ResolveInfo info : listResInfo) {
                Intent shareIntent = new Intent(baseShareIntent);
                shareIntent.setPackage(info.activityInfo.packageName);
                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                if (!info.activityInfo.packageName.equalsIgnoreCase(this.getApplicationContext().getPackageName())) {
                    extraShareIntents.add(shareIntent);
                } else {
                    compDel.add(new ComponentName(info.activityInfo.packageName,
                            info.activityInfo.name));
                }
            }
            Intent chooserIntent;
            // From API 29 the chooser is built from the base intent and EXTRA_EXCLUDE_COMPONENTS
            // hides this app's own targets. On earlier levels the first external target becomes
            // the chooser's main intent and the rest are passed as initial intents; with no
            // external target the base intent is used.
            if (Build.VERSION.SDK_INT >= 29 || extraShareIntents.isEmpty()) {
                chooserIntent = Intent.createChooser(baseShareIntent, getString(R.string.share_note));
            } else {
                chooserIntent = Intent.createChooser(extraShareIntents.remove(0),
                        getString(R.string.share_note));
            }
            // The read grant lets the chosen app open the content URI.
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, compDel.toArray(new ComponentName[]{}));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    extraShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("new_media_path", mNewMediaPath);
    }

    /**
     * Returns true when the media id, narrowed to int, is in mOldList. A null or empty list gives
     * false.
     */
    private boolean checkOld(Media media) {
        if ((mOldList != null) && (mOldList.size() > 0)) {
            return mOldList.contains((int) media.id);
        } else {
            return false;
        }
    }

    /**
     * Maps the type to the photo or video capture action and returns for any other type. If no app
     * handles the action, the activity finishes. Otherwise it creates the target file, wraps it as
     * a content URI and launches capture with EXTRA_OUTPUT so the camera writes there. A failed
     * file creation shows a toast and launches nothing.
     */
    private void getCamera(int type) {
        String act;
        switch (type) {
            case MNViewModel.MEDIA_TYPE_PHOTO:
                act = MediaStore.ACTION_IMAGE_CAPTURE;
                break;
            case MNViewModel.MEDIA_TYPE_VIDEO:
                act = MediaStore.ACTION_VIDEO_CAPTURE;
                break;
            default:
                return;
        }
        Intent newIntent = new Intent(act);
        if (newIntent.resolveActivity(getPackageManager()) != null) {
            File mediaFile = null;
            try {
                mediaFile = createMediaFile(type);
            } catch (IOException ex) {
                Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            }
            if (mediaFile != null) {
                if (mediaFile.canWrite()) {
                    try {
                        mediaURI = FileProvider.getUriForFile(this,
                                "monitor.kmv.multinotes.provider", mediaFile);
                        newIntent.putExtra(MediaStore.EXTRA_OUTPUT, mediaURI);
                        activityResultLauncher.launch(newIntent);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        Log.e(TAG, "can't create picture");
                    }
                }
            }
        } else finish();
    }

    /**
     * Creates an empty file such as JPEG_<yyyyMMdd_HHmmss>_<random digits>.jpg in Pictures or
     * Movies under mSH.getExtStor(). It records the path in mNewMediaPath and returns the file, or
     * returns null for an unknown type.
     */
    private File createMediaFile(int type) throws IOException {
        String file;
        String imageFileName;
        String suffix;
        switch (type) {
            case MNViewModel.MEDIA_TYPE_PHOTO:
                imageFileName = "JPEG_";
                suffix = ".jpg";
                file = Environment.DIRECTORY_PICTURES;
                break;
            case MNViewModel.MEDIA_TYPE_VIDEO:
                imageFileName = "MPEG_";
                suffix = ".mp4";
                file = Environment.DIRECTORY_MOVIES;
                break;
            default:
                return null;
        }
        // Locale.ENGLISH keeps the timestamp digits ASCII whatever the device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        imageFileName = imageFileName + timeStamp + "_";

        File storagePath = new File(mSH.getExtStor(), file);
        // The directory is created on first use, since createTempFile needs it to exist.
        if (!storagePath.exists()) {
            storagePath.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,
                suffix,
                storagePath);
        mNewMediaPath = image.getAbsolutePath();
        return image;
    }
}
