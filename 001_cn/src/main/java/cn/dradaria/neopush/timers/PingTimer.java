package cn.dradaria.neopush.timers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.dradaria.neopush.protocol.model.BeatHeartConfig;

import java.util.Calendar;

/**
 * The push client's alarms: the heartbeat ping, the check after a ping, and the morning wake-up.
 */
public enum PingTimer {
    INSTACE;

    private static final long REPING_CHECK_DELAY = 10 * 1000;

    private PendingIntent pending(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Schedules the next heartbeat after the configured interval (the default one unless next).
     */
    public void startPingAlarm(Context context, boolean next) {
        BeatHeartConfig config = BeatHeartConfig.getInstance();
        long interval = next ? config.getCurrentTime() : config.getTimeDeafault();
        alarms(context).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, pending(context, "cn.dradaria.neopush.PING_TIMER"));
    }

    public void stopPingAlarm(Context context) {
        alarms(context).cancel(pending(context, "cn.dradaria.neopush.PING_TIMER"));
    }

    public void startRepingCheckAlarm(Context context) {
        alarms(context).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + REPING_CHECK_DELAY,
                pending(context, "cn.dradaria.neopush.REPING_CHECK_TIMER"));
    }

    public void stopRepingCheckAlarm(Context context) {
        alarms(context).cancel(pending(context, "cn.dradaria.neopush.REPING_CHECK_TIMER"));
    }

    /**
     * Wakes the client at the next 7:00 so the heartbeat resumes.
     */
    public void startMorningCall(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarms(context).set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                pending(context, "cn.dradaria.neopush.MORNING_WAKEUP"));
    }
}
