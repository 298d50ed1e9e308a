/*
 * Wraps one note's reminder as an AlarmManager alarm clock that broadcasts to signalReceiver.
 * mDelay holds the fire time as wall-clock epoch milliseconds, which is how AlarmClockInfo reads
 * it. Start() and Stop() build the same PendingIntent from the id and time, so Stop() cancels only
 * an alarm set with that same pair.
 */
package monitor.kmv.multinotes.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Signal {
    public static final String SIG_ALARM = "monitor.kmv.multinotes.ALARM";
    public static final String NOTE_ID = "monitor.kmv.multinotes.NOTEID";

    private Context mContext;
    private long mDelay;
    private long mIdNote;

    public Signal(Context context, long delay, long id) {
        mContext = context;
        mIdNote = id;
        mDelay = delay;
    }

    public long getDelay() {
        return mDelay;
    }

    public void setDelay(long delay) {
        mDelay = delay;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void Start() {
        setTimeAlarm(true);
    }

    public void Stop() {
        setTimeAlarm(false);
    }

    private void setTimeAlarm(Boolean set) {

        // Joins note id and time, e.g. note 7 at 1000 gives "monitor.kmv.multinotes.ALARM71000"
        // with "_" between the two numbers; intents with different data do not match, so each pair
        // gets its own PendingIntent although the request code is always 0.
        String data = SIG_ALARM + mIdNote + "_" + mDelay;

        Intent intent = new Intent(mContext, signalReceiver.class);

        intent.setAction("monitor.kmv.multinotes.actions.ALARM");

        intent.setData(Uri.parse(data));
        intent.putExtra(NOTE_ID, mIdNote);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // FLAG_IMMUTABLE is required from API 31; FLAG_UPDATE_CURRENT refreshes the extras of a
        // matching PendingIntent instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager =
                (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        if (set) {
            // The same broadcast serves as the alarm info's show intent and as the operation fired
            // at mDelay.
            AlarmManager.AlarmClockInfo clockInfo =
                    new AlarmManager.AlarmClockInfo(mDelay, pendingIntent);

            alarmManager.setAlarmClock(clockInfo, pendingIntent);
        } else {
            // Cancel matches on action, data and component, so only the alarm for this exact id
            // and time is removed.
            alarmManager.cancel(pendingIntent);
        }
    }
}
