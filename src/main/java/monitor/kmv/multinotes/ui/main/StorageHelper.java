/*
 * Chooses the app's external files directory: the secondary volume when it is writable and the
 * user setting allows it, otherwise the primary one. It also checks whether a file exists and
 * whether a file fits in the chosen volume's free space.
 */
package monitor.kmv.multinotes.ui.main;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageHelper {

    private MNViewModel mViewModel;

    private Context mContext;

    private File[] externalStorageVolumes;

    public StorageHelper(Context pContext) {
        mContext = pContext;
        // Index 0 is primary storage; later entries are secondary volumes and may be null when
        // unavailable.
        externalStorageVolumes = ContextCompat.getExternalFilesDirs(pContext, null);
    }

    public boolean checkSD() {
        SharedPreferences shared = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to false, so the primary volume is used until the setting is stored as true.
        return shared.getBoolean("SDStorage", false);
    }

    public boolean checkSDWrite() {
        if (externalStorageVolumes.length > 1 && externalStorageVolumes[1] != null) {
            return externalStorageVolumes[1].canWrite();
        } else return false;
    }

    public File getExtStor() {
        if (checkSDWrite() && checkSD()) return externalStorageVolumes[1];
        else return externalStorageVolumes[0];
    }

    public boolean checkFileEnable(String pImg) {
        File f = new File(pImg);
        return f.exists();
    }


    public boolean checkFreeSpace(File file) {
        // The comparison is strict, so a file exactly the size of the free space fails.
        return file.length() < getExtStor().getFreeSpace();
    }

}
