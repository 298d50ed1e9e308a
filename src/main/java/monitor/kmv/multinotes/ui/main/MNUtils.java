/*
 * Draws a count badge into an icon bitmap, finds a display name for a sound file path, and
 * provides a repeating timer. Names come from the MediaStore audio tables, matched on the file
 * path in the DATA column. The app's own Media records serve as a fallback, which prefers a
 * record's description over a default no-title string. The timer posts a task to a Handler, and
 * the task reposts itself every interval until stopped.
 */
package monitor.kmv.multinotes.ui.main;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.List;

import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.MNDatabase;

public class MNUtils {

    /**
     * The id must name a layer-list drawable that has a layer R.id.count. That layer is reused if
     * it is already a BadgeDrawable, otherwise a new one replaces it, and either way it shows
     * countTxt. The result is drawn at the drawable's intrinsic size into an ARGB_8888 bitmap.
     * Returns null when the drawable cannot be loaded.
     */
    public static IconCompat getBadgeIcon(Context context, int id, int countTxt) {
        LayerDrawable mIcon = (LayerDrawable) ContextCompat.getDrawable(context, id);
        if (mIcon != null) {
            Drawable countDrawable = mIcon.findDrawableByLayerId(R.id.count);
            BadgeDrawable badge;
            if (countDrawable instanceof BadgeDrawable) badge = (BadgeDrawable) countDrawable;
            else badge = new BadgeDrawable(context);
            badge.setCount(String.valueOf(countTxt));
            // Mutating before the layer is swapped keeps the change out of the drawable state
            // shared by other loads of the same resource.
            mIcon.mutate();
            mIcon.setDrawableByLayerId(R.id.count, badge);
            Bitmap bitmap = Bitmap.createBitmap(
                    mIcon.getIntrinsicWidth(),
                    mIcon.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
            mIcon.draw(canvas);
            return IconCompat.createWithBitmap(bitmap);
        }
        return null;
    }
    /**
     * Type 1 looks the path up in external MediaStore audio, type 2 in the app database, and any
     * other value in internal audio. The title is column 1 of the projection. An empty cursor
     * makes getString throw, which is logged, and null is returned.
     */
    public static String getNameSound(Context context, String path, int type){
        String name = null;
        String[] proj = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};
        String selection = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = {path};
        switch (type){
            case 1:
                try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null)) {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        name = cursor.getString(1);
                    }
                } catch (Exception e) {
                    Log.e("Error Sound Name", e.toString());
                }
                break;
            case 2:
                Media media = MNDatabase.getDatabase(context).mediaDao().getMediaByPath(path);
                // A path with no record leaves name null.
                if (media != null)
                    name = (media.description != null && !media.description.isEmpty()?
                            media.description:context.getString(R.string.no_title));
                break;
            default:
                try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, selection, selectionArgs, null)) {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        name = cursor.getString(1);
                    }
                } catch (Exception e) {
                    Log.e("Error Sound Name", e.toString());
                }
                break;
        }
        return name;
    }
    /**
     * Scans every internal audio row, then every external row, comparing the stored path exactly
     * and returning the first title that matches. It then falls back to the app's Media records of
     * type 2. Returns null when nothing matches.
     */
    public static String getNameSound(Context context, String path){
        String name = null;
        String[] proj = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};

        Cursor mCursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, null,
                null, null);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String recordFile = mCursor.getString(0);
                if (recordFile.equals(path)) {
                    name = mCursor.getString(1);
                    mCursor.close();
                    return name;
                }
            }
            mCursor.close();
        }

        mCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null,
                null, null);

        if (mCursor != null){
            while (mCursor.moveToNext()) {
                String recordFile = mCursor.getString(0);
                if (recordFile.equals(path)){
                    name = mCursor.getString(1);
                    mCursor.close();
                    return name;
                }
            }
            mCursor.close();
        }

        MNDatabase db = MNDatabase.getDatabase(context);
        List<Media> list = db.mediaDao().getMediaByType(2);
        for (Media rec:list) {
            if (rec.path.equals(path)) {
                name = (rec.description != null && !rec.description.isEmpty() ? rec.description : context.getString(R.string.no_title));
                break;
            }
        }
        return name;
    }

    /**
     * Runs a task repeatedly on the Handler of the thread that created the timer, so that thread
     * needs a Looper.
     */
    public static class Timer {

        private final Handler handler;
        private final Runnable task;// timertask

        private final Runnable runnable;// task to be run
        private int interval;// interval in milliseconds
        private boolean paused;// is the timer paused?

        public Timer(Runnable runnable, int interval, boolean startNow) {
            handler = new Handler();
            task = new Runnable() {
                @Override
                public void run() {
                    // Once paused, the task neither runs nor reposts.
                    if (!paused) {
                        Timer.this.runnable.run();
                        handler.postDelayed(this, Timer.this.interval);
                    }
                }
            };
            this.runnable = runnable;
            this.interval = interval;
            if (startNow)
                startTimer();
        }

        /**
         * The first run waits one full interval. Each call posts the task once more, so two calls
         * without stopTimer in between queue two repeating chains.
         */
        public void startTimer() {
            paused = false;
            handler.postDelayed(task, interval);
        }

        public int getInterval() {
            return interval;
        }

        /**
         * A new interval takes effect at the next repost, after the current wait ends.
         */
        public void setInterval(int interval) {
            this.interval = interval;
        }

        /**
         * Removes the pending run, and the paused flag stops the task from reposting if it runs
         * anyway.
         */
        public void stopTimer() {
            paused = true;
            handler.removeCallbacks(task);
        }
    }
}
