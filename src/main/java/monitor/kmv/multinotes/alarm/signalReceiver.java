package monitor.kmv.multinotes.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Receives the alarm broadcast armed by Signal and opens the alarm window for its note. After a
 * reboot the system has forgotten every alarm, so BOOT_COMPLETED starts ReTiming to arm them again.
 */
public class signalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // ReTiming calls startForeground itself from Android O on.
            ContextCompat.startForegroundService(context, new Intent(context, ReTiming.class));
        } else if ("monitor.kmv.multinotes.actions.ALARM".equals(intent.getAction())) {
            Intent alarm = new Intent(context, AlarmActivity.class);
            alarm.putExtra(Signal.NOTE_ID, intent.getLongExtra(Signal.NOTE_ID, 0L));
            // A task of its own, because AlarmActivity closes with finishAndRemoveTask.
            alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(alarm);
        }
    }
}
