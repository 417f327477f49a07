/*
 * Keeps a one-shot alarm that fires this receiver at the next 8:00 or 20:00 local time. When the
 * alarm fires, the receiver re-arms it and asks the picture sync manager to sync, but only if the
 * connection state is 3 and the "worker_enabled" preference is set. onReceive sends the custom
 * sync action to startSync, and sends boot-completed and time-changed broadcasts to
 * rescheduleAlarms, which cancels and then re-arms. cancelAlarm and scheduleNextAlarm build the
 * same intent (same class, action and request code 0), so their PendingIntents match and the
 * cancel removes the scheduled alarm.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.home.detail.data.source.PictureSyncManager;
import cn.dradaria.fitapp.home.detail.data.source.SyncSource;
import cn.dradaria.fitapp.sync.ConnectionState;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.Calendar;

public class PeriodicSyncPictureBroadcastReceiver extends BroadcastReceiver{
    private static final String TAG = PeriodicSyncPictureBroadcastReceiver.class.getSimpleName();

    /**
     * Cancels and then schedules, so the alarm time is computed again from the current clock.
     */
    public static void rescheduleAlarms(Context context){
        cancelAlarm(context);
        scheduleNextAlarm(context);
    }

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, PeriodicSyncPictureBroadcastReceiver.class);
        //指定action
        intent.setAction("android.intent.action.NUBIA_WEAR_SYNC_PICTURE");
        PendingIntent p = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);

        am.cancel(p);
    }


    /**
     * Picks the next slot from the current hour: at or after 20 it is 8:00 tomorrow, from 8 to 19
     * it is 20:00 today, and before 8 it is 8:00 today. For example, 14:37:00 gives 20:00:00.000,
     * a delay of 19,380,000 ms.
     */
    public static void scheduleNextAlarm(Context context) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        int hour = c.get(Calendar.HOUR_OF_DAY);
        //logic 1: 8, 20 sync
        if( hour >= 20){
            //schedule next day 8:00
            c.add(Calendar.DAY_OF_YEAR, 1);
            c.set(Calendar.HOUR_OF_DAY, 8);
        }else if(hour >= 8){
            //schedule 20:00 the day
            c.set(Calendar.HOUR_OF_DAY, 20);
        }else{
            //schedule 8:00 the day
            c.set(Calendar.HOUR_OF_DAY, 8);
        }

        // Zeroing the smaller fields puts the alarm exactly on the hour instead of keeping the
        // current minutes and seconds.
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The wall-clock target becomes a delay that is added to elapsedRealtime, because the
        // alarm uses the ELAPSED_REALTIME clock; a later wall-clock change does not move it, which
        // is why ACTION_TIME_CHANGED reschedules.
        long timeDiff = c.getTimeInMillis() - System.currentTimeMillis();

        AlarmManager am = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PeriodicSyncPictureBroadcastReceiver.class);
        //指定action
        intent.setAction("android.intent.action.NUBIA_WEAR_SYNC_PICTURE");
        PendingIntent p = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // ELAPSED_REALTIME, unlike the WAKEUP variant, does not wake the device, so a due alarm is
        // delivered when the device next wakes; set is one-shot and has to be re-armed.
        am.set(AlarmManager.ELAPSED_REALTIME,
                (SystemClock.elapsedRealtime() + timeDiff),
                p);
    }

    /**
     * 设置下一次闹钟，并在已连接时同步图片
     * @param context
     */
    private void startSync(Context context){
        // Re-arms first, so the next slot is scheduled even when the sync below is skipped.
        scheduleNextAlarm(context);

        // 3: socket connected
        if(ConnectionState.getState() == 3){
            LogUtils.info(TAG, "start sync");
            FitAppApplication application = FitAppApplication.getInstance();
            SyncPreferences syncPref =  new SyncPreferences(context);
            boolean enabled = syncPref.getBoolean("worker_enabled");
            // Sync runs only when the application instance exists and worker_enabled is true;
            // otherwise it is skipped without a log line.
            if(application != null && enabled){
                PictureSyncManager pictureManager = PictureSyncManager.getInstance();
                if (pictureManager != null) {
                    // The result is only logged, and a failed sync waits for the next alarm.
                    pictureManager.sync(new SyncSource.SyncListener(){
                        @Override
                        public void onSuccess() {
                            LogUtils.info(TAG, "sync picture successful.");
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LogUtils.error(TAG, "sync picture error " + msg);
                        }
                    });
                }
            }
        }else {
            LogUtils.warn(TAG, "socket not connected.");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info(TAG, "onReceive");
        // A broadcast without an action cannot be routed, so it is dropped and the alarms are left
        // as they are.
        if(context == null || intent == null || intent.getAction() == null){
            LogUtils.error(TAG, "return");
            return;
        }

        LogUtils.info(TAG, "action " + intent.getAction());

        String action = intent.getAction();
        // Boot and time-change fall through to rescheduleAlarms below; the sync action returns
        // after startSync, which has already re-armed, and any other action returns with no
        // change.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            LogUtils.info(TAG, "boot completed running.");

        } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
            // 时间变更后重新设置闹钟
        }else if(action.equals("android.intent.action.NUBIA_WEAR_SYNC_PICTURE")){
            startSync(context);
            return;
        }else {
            return;
        }
        rescheduleAlarms(context);

    }
}
