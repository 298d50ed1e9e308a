/*
 * Re-arms the AlarmManager alarm of every stored note with a nonzero timer, then stops itself. On
 * API 26 and later, onCreate first creates a notification channel and puts the service in the
 * foreground; onStartCommand then loads the notes, hands each timed one to Signal and calls
 * stopSelf.
 */
package monitor.kmv.multinotes.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.List;

import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.ui.main.MNViewModel;

public class ReTiming extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        // Below API 26 the service runs with no channel and no foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String id = "monitor.kmv.multinotes_111";

            NotificationChannel notificationChannel = new NotificationChannel(id, "Reset CT",
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(this, id)
                    .setContentTitle("MultiNotes")
                    .setContentText("ReTiming")
                    .build();
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The view model is built directly on the application, since a Service has no
        // ViewModelProvider owner.
        MNViewModel viewModel = new MNViewModel(getApplication());

        List<Note> list = viewModel.getNotes();

        for (int i = 0; i < list.size(); i++) {
            Note note = list.get(i);
            // A timer of 0 means no reminder is pending, so those notes are skipped.
            if (note.timer != 0L) {
                new Signal(ReTiming.this, note.timer, note.id).Start();
            }
        }

        // All work is done within this call, so the service stops right after the loop.
        stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
