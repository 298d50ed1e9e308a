/*
 * Schedules background sync jobs for a SyncWorker through WorkManager. Each public entry point
 * builds a Data payload holding a "workType" code and, where needed, object or device fields. It
 * then hands the payload to syncGD, which enqueues a one-time request under a unique name. The
 * request waits for a network connection and retries with linear backoff. Because the unique name
 * uses REPLACE, scheduling the same name again replaces the pending request, and stopSyncObj
 * cancels by rebuilding the per-object name.
 */
package monitor.kmv.multinotes.SyncData;

import android.content.Context;
import android.provider.Settings;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import monitor.kmv.multinotes.database.Entity.LogGD;
import monitor.kmv.multinotes.ui.main.MNViewModel;

public class WorkSchedulerHelper {
    private Context mContext;
    public static final String SYNC_DEVICE_ID = "device_id";

    public WorkSchedulerHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns the id of the enqueued request, so a caller can look that request up in WorkManager
     * later.
     */
    public UUID syncAll(){
        return syncGD(new Data.Builder()
                .putInt("workType", MNViewModel.SYNC_ALL)
                .build(),"syncAll");
    }

    public void syncObj(LogGD gd){
        // The name comes from table type and object id, so tabletype 2 and objid 15 give
        // "syncObject2-15". Repeated changes to one object replace each other's pending job, while
        // jobs for different objects stay separate.
        String name="syncObject"+gd.tabletype+"-"+gd.objid;
        syncGD(new Data.Builder()
                .putInt("workType", MNViewModel.SYNC_OBJECT)
                .putInt("syncAction", gd.operation)
                .putInt("syncType", gd.tabletype)
                .putLong("syncObject", gd.objid)
                .putString("syncGDid", gd.gdid)
                .build(),name);
    }

    public void stopSyncObj(LogGD gd){
        // This must produce exactly the name built in syncObj, or the cancel will not reach the
        // scheduled job.
        String name="syncObject"+gd.tabletype+"-"+gd.objid;
        WorkManager.getInstance(mContext).cancelUniqueWork(name);
    }

    public UUID  getCommonFile(){
        // The device's ANDROID_ID goes to the worker under the SYNC_DEVICE_ID key.
        String phoneDeviceId  = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

       return  syncGD(new Data.Builder()
                .putInt("workType", MNViewModel.SYNC_COMMON)
                .putString(SYNC_DEVICE_ID, phoneDeviceId)
                .build(),"qqqqq");
    }

    private UUID syncGD(Data workData, String name){
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest syncGD = new OneTimeWorkRequest.Builder(SyncWorker.class)
                .setConstraints(constraints)
                .setInputData(workData)
                .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        10000,
                        TimeUnit.MILLISECONDS)
                .addTag("monitor.kmv.multinotes.SYNC_TAG")
                .build();

        WorkManager workManager = WorkManager.getInstance(mContext);
        // REPLACE cancels any unfinished job with the same name before this one is queued.
        workManager.enqueueUniqueWork(name,
                ExistingWorkPolicy.REPLACE, syncGD);
        return syncGD.getId();
    }

}
