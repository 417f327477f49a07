/*
 * Schedules a twice-daily sync alarm, and when the alarm's broadcast arrives it waits for the link
 * to the bonded device before starting the sync chain. Boot and time-change broadcasts cancel the
 * alarm and register it again. The sync broadcast first registers the next alarm, then starts a
 * one-second timer if calendar permissions are granted. Each tick checks hotspot, airplane mode,
 * Bluetooth, Wi-Fi and the socket state, tries to turn radios on and reconnect the stored device
 * address, and either gives up or stops the timer and runs the callback half a second later. The
 * timer, its task, the radio flags and the retry budget are instance fields shared by the timer
 * thread and the synchronized start and stop methods.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.calendar.export.CalendarPermissions;
import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStarter;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class PeriodicSyncDataBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "PeriodicSyncDataBroadcastReceiver";
    /**
     * Both flags are rewritten at the start of each tick, and the readiness check at the end of
     * that tick reads these values rather than fresh ones.
     */
    private boolean wifiReady = false;
    private boolean bluetoothEnabled = false;
    /**
     * Retry budget for ticks where the link is not ready; stopConnectTimer puts it back to 3.
     */
    private int retryCount = 3;
    /**
     * Non-null only while a wait is running on this instance, and startConnectTimer does nothing
     * while it is set, so a second sync broadcast to the same instance does not start a second
     * timer.
     */
    private Timer connectTimer = null;
    private TimerTask connectTimerTask = null;

    /**
     * Empty when nothing is stored, which connectBondedDevice treats as having no device to
     * connect.
     */
    public static String getBondedDeviceAddress() {
        return PreferenceUtils.getString("nubia_bonded_device_addr", "");
    }

    /**
     * Cancels first, so the old trigger time is dropped before the new one is computed from the
     * current clock.
     */
    public static void resetSyncAlarm(Context context) {
        cancelSyncAlarm(context);
        scheduleSyncAlarm(context);
    }

    /**
     * The timer and its task are created only when no timer exists. The task is scheduled with no
     * delay and a one-second period, so the first check runs at once on the Timer thread.
     */
    private synchronized void startConnectTimer(Context context, Callback callback) {
        if (connectTimer == null) {
            LogUtils.info(TAG, "new connect timer");
            connectTimer = new Timer();

            if (connectTimerTask == null) {
                LogUtils.info(TAG, "new connect timer task");
                // Checks every second until bluetooth, wifi and the socket connection are ready.
                connectTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // An active hotspot or airplane mode ends the wait at once without
                        // spending retries. The error log is posted through FitAppApplication.
                        if (MediaPathUtils.isHotspotEnabled(context)) {
                            stopConnectTimer();
                            FitAppApplication.post(() -> {
                                LogUtils.error(TAG, "wifi ap enabled.");
                            });
                            return;
                        }
                        if (SystemUtils.isAirplaneModeOn(context)) {
                            stopConnectTimer();
                            FitAppApplication.post(() -> {
                                LogUtils.error(TAG, "air plane mode on.");
                            });
                            return;
                        }
                        // When Bluetooth is off a silent enable is requested, but bluetoothEnabled
                        // stays false for the rest of this tick, so the tick still spends a retry.
                        bluetoothEnabled = BluetoothHelper.getInstance().isEnabled();
                        if (!bluetoothEnabled) {
                            ensureBluetoothEnabled();
                        }
                        wifiReady = SystemUtils.isWifiEnabled(context);
                        // If Wi-Fi is off and the enable request fails, the wait ends immediately.
                        // If the request succeeds, wifiReady stays false for this tick and is read
                        // again on the next one.
                        if (!wifiReady && !SystemUtils.enableWifi(context)) {
                            stopConnectTimer();
                            FitAppApplication.post(() -> {
                                LogUtils.error(TAG, "watch not turn on bluetooth.");
                            });
                            return;
                        }

                        // Each tick with Bluetooth off or state not 3 spends one retry. Starting
                        // from 3, the checks see 3, 2, 1 and 0, so the fourth gives up;
                        // connectBondedDevice runs only on ticks where Bluetooth is on.
                        if (!bluetoothEnabled || SocketUtils.getState() != 3) {
                            if (retryCount-- <= 0) {
                                stopConnectTimer();
                                FitAppApplication.post(() -> {
                                    LogUtils.error(TAG, "watch not turn on bluetooth.");
                                });
                                return;
                            }
                            if (bluetoothEnabled) {
                                connectBondedDevice();
                            }
                        }

                        // Success needs all three conditions on the same tick. The timer is
                        // stopped before the callback is posted with a 500 ms delay, so no further
                        // tick runs it again.
                        if (bluetoothEnabled && wifiReady && SocketUtils.getState() == 3) {
                            stopConnectTimer();
                            FitAppApplication.postDelayed(callback::call, 500);
                        }
                    }
                };
            }

            if (connectTimer != null && connectTimerTask != null) {
                LogUtils.info(TAG, "connect timer schedule");
                connectTimer.schedule(connectTimerTask, 0, 1000);
            }
        }
    }

    /**
     * Uses the same target class, action and request code 0 as scheduleSyncAlarm, so the
     * PendingIntent matches the registered alarm and cancel removes it.
     */
    public static void cancelSyncAlarm(Context context) {
        Intent syncIntent = new Intent(context, PeriodicSyncDataBroadcastReceiver.class);
        syncIntent.setAction("android.intent.action.NUBIA_WEAR_SYNC_DATA");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void scheduleSyncAlarm(Context context) {
        // The next sync runs at 8:00 or 20:00, whichever comes first.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Example: at 14:30 the hour is 14, so the target is 20:00 today, 5.5 hours away. At 21:15
        // the target is 8:00 tomorrow, and at 07:59 it is 8:00 today, one minute away. At exactly
        // 20:00 the hour is 20, so the next day's 8:00 is chosen.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 20) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 8);
        } else if (hour >= 8) {
            calendar.set(Calendar.HOUR_OF_DAY, 20);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 8);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The wall-clock target becomes a delay added to elapsedRealtime, so a later change to the
        // clock does not move the alarm. onReceive reschedules on ACTION_TIME_CHANGED so that the
        // delay is recomputed. As an ELAPSED_REALTIME alarm it does not wake a sleeping device.
        long triggerDelay = calendar.getTimeInMillis() - System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent syncIntent = new Intent(context, PeriodicSyncDataBroadcastReceiver.class);
        syncIntent.setAction("android.intent.action.NUBIA_WEAR_SYNC_DATA");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + triggerDelay, pendingIntent);
    }

    /**
     * Synchronized with startConnectTimer and called from the timer task itself. Resetting
     * retryCount here gives the next wait a full budget of 3.
     */
    private synchronized void stopConnectTimer() {
        LogUtils.info(TAG, "stop connect timer");

        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }

        if (connectTimerTask != null) {
            connectTimerTask.cancel();
            connectTimerTask = null;
        }

        retryCount = 3;
    }

    private void checkSyncCondition(Context context) {
        // Registering the next alarm first keeps the twice-daily cycle going even when permissions
        // are missing or the wait gives up.
        scheduleSyncAlarm(context);

        LogUtils.info(TAG, "check sync condition");
        // Without calendar permissions no wait starts, and no sync runs until the next alarm.
        if (CalendarPermissions.hasCalendarPermissions(context)) {
            startConnectTimer(context, () -> {
                Log.i(TAG, "start sync");
                SyncStarter.startChain();
            });
        }
    }

    /**
     * Looks up the stored address on the Bluetooth adapter and asks SyncManager to connect with
     * the string "sync". With no stored address it only logs.
     */
    private void connectBondedDevice() {
        String deviceAddress = getBondedDeviceAddress();
        if (!StringUtil.isNullOrEmpty(deviceAddress)) {
            BluetoothDevice bluetoothDevice = BluetoothHelper.getInstance().getAdapter()
                    .getRemoteDevice(deviceAddress);
            if (bluetoothDevice != null) {
                SyncManager.getInstance().connect(bluetoothDevice, "sync");
            }
        } else {
            LogUtils.error(TAG, "not get bonded device address");
        }
    }

    private void ensureBluetoothEnabled() {
        BluetoothHelper bluetoothHelper = BluetoothHelper.getInstance();
        if (!bluetoothHelper.isEnabled()) {
            bluetoothHelper.enableSilently();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info(TAG, "onReceive");
        // A null context, intent or action returns early. Actions other than the three cases match
        // no branch and are ignored.
        if (context == null || intent == null || intent.getAction() == null) {
            LogUtils.error(TAG, "return");
            return;
        }
        LogUtils.info(TAG, "action " + intent.getAction());

        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                LogUtils.info(TAG, "boot completed running.");
                resetSyncAlarm(context);
                break;
            case Intent.ACTION_TIME_CHANGED:
                resetSyncAlarm(context);
                break;
            case "android.intent.action.NUBIA_WEAR_SYNC_DATA":
                checkSyncCondition(context);
                break;
        }
    }

    /**
     * Run by startConnectTimer once Bluetooth, Wi-Fi and socket state 3 are all seen on one tick.
     */
    interface Callback {
        void call();
    }
}
