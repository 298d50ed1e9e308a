/*
 * Posts app notifications through one channel, which is created on Android 8.0 and later when the
 * helper is built. notify builds a message and posts it under the fixed id 777, so each call
 * replaces the previous one. progress adds a progress bar to the builder from the last notify and
 * reposts under the same id, so notify must run first on the same instance.
 */
package monitor.kmv.multinotes.ui.main;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import monitor.kmv.multinotes.R;

public class NotiHelper extends ContextWrapper {
    private Context mContext;
    private static final String CHANNEL_ID = "MyNotificationChannel";
    private static final String CHANNEL_NAME = "Main Notifications";
    private static final String CHANNEL_DESCRIPTION = "Notification description";
    /**
     * Static, so the manager fetched by the first helper is shared by all later ones.
     */
    private static NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    public NotiHelper(Context base) {
        super(base);
        mContext = base;
        // Channels exist only from Android 8.0; older versions post without one and ignore the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);

        notificationChannel.setDescription(CHANNEL_DESCRIPTION);
        notificationChannel.enableVibration(false);
        notificationChannel.enableLights(true);
        notificationChannel.canShowBadge();
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // getColor with a theme argument needs API 23, which holds here because this runs only on
        // 8.0 and later.
        notificationChannel.setLightColor(getResources().getColor(R.color.colorAccent, null));
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void notify(String content, String title, boolean flag) {
        builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // When flag is false, reposts of id 777 after the first make no sound or vibration; when
        // it is true, each call alerts.
        builder.setContentTitle(title)
                .setSmallIcon(R.mipmap.main_icon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.main_icon))
                .setContentText(content)
                .setAutoCancel(true)
                .setOnlyAlertOnce(!flag)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        getNotificationManager().notify(777, builder.build());
    }

    public void progress(int max, int progress, boolean inderite) {
        // The builder's sound is cleared so progress updates stay quiet; the third argument is
        // passed to setProgress as its indeterminate flag.
        builder.setProgress(max, progress, inderite).setSound(null);
        getNotificationManager().notify(777, builder.build());
    }
}
