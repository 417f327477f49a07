/*
 * Runs a long-lived service that keeps a socket link open through SocketUtils and SyncManager and
 * feeds it data. onCreate posts an ongoing notification (foreground on O and later) and seeds
 * per-package notification defaults. The first onStartCommand runs init, which subscribes to
 * EventCenter events 7 and 8, registers bluetoothReceiver for Bluetooth, connectivity and clock
 * broadcasts, connects the socket, writes an external config file and, with calendar permission,
 * starts watching calendar changes. The receivers turn system broadcasts into SocketUtils and
 * SyncManager calls, and bondNoneReason, shared by the Bluetooth receiver and requestSync, can
 * block reconnection. onDestroy undoes the registrations and releases SyncManager, the
 * repositories and the view models.
 */
package cn.dradaria.fitapp.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.calendar.CalendarFileUtils;
import cn.dradaria.fitapp.calendar.CalendarPrefs;
import cn.dradaria.fitapp.calendar.DataChangeReceived;
import cn.dradaria.fitapp.calendar.RegisterReceiverService;
import cn.dradaria.fitapp.calendar.export.CalendarPermissions;
import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeRepositoryFactory;
import cn.dradaria.fitapp.home.splash.SplashActivity;
import cn.dradaria.fitapp.http.SocketClient;
import cn.dradaria.fitapp.notification.NotificationHelper;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.ThreadPoolUtil;
import cn.dradaria.fitapp.utils.ViewModelFactory;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FitAppService extends Service {
    private static final String TAG = "FitAppService";

    public void onReady() {
    }

    /**
     * Returned by onBind so that clients in the same process can cast the IBinder and call
     * getService to reach this instance directly.
     */
    public class LocalBinder extends Binder {
        public FitAppService getService() {
            return FitAppService.this;
        }
    }

    /**
     * Guards init so that repeated onStartCommand calls register the receivers and the listener
     * only once; onDestroy clears it so the same instance could be initialized again.
     */
    private boolean isInitialized = false;

    /**
     * Each call builds a fresh SocketClient for the JSON and runs it on ThreadPoolUtil's pool, so
     * the sending work stays off the thread that handled the event.
     */
    private void postJsonTask(JSONObject json) {
        SocketClient client = new SocketClient(json);
        ThreadPoolUtil.execute(client);
    }

    /**
     * Handles the two event ids registered in init by re-posting through FitAppApplication.post,
     * so the work runs there and not on the sender's thread. The casts are unchecked: event 7 must
     * carry a JSONObject in args[0], and event 8 a String in args[0] and an Integer in args[1],
     * which is unboxed. Wrong types or a null Integer throw inside the posted task. Other ids fall
     * through the switch and are only logged.
     */
    private EventListener eventListener = (eventId, args) -> FitAppApplication.post(() -> {
        LogUtils.debug(TAG, "onEvent " + eventId);
        switch (eventId) {
            case 7:
                postJsonTask((JSONObject) args[0]);
                break;
            case 8:
                String action = (String) args[0];
                int event = (int) args[1];
                SyncManager.getInstance().sendInt(action, event);
                break;
        }
    });

    /**
     * Seeds the default SharedPreferences with one boolean per launcher package, keyed by package
     * name, on a background thread so onCreate is not blocked. Excluded packages are forced to
     * false on every run, even if a user turned them on. Other packages get NotificationHelper's
     * default only when no key exists yet, so a stored choice survives restarts. Example: a
     * non-excluded package already stored as true stays true.
     */
    private void initPackageDefaults(){
        final Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(()->{
            List<ResolveInfo> infos = NotificationHelper.getLauncherActivities(getPackageManager());
            String name;
            for (ResolveInfo info : infos) {
                name = info.activityInfo.applicationInfo.packageName;
                // Launcher entries whose activity name contains PeopleActivity are only logged and
                // get no preference written.
                if (null != info.activityInfo.name && info.activityInfo.name.contains("PeopleActivity")) {
                    LogUtils.info(TAG, name + " & " + info.activityInfo.name);
                    continue;
                }
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FitAppApplication.getInstance());
                if (NotificationHelper.isExcluded(name)) {
                    sp.edit().putBoolean(name, false).apply();
                    continue;
                }
                if (!sp.contains(name)) {
                    sp.edit().putBoolean(name, NotificationHelper.isEnabledByDefault(name)).apply();
                }
            }
        });
    }

    /**
     * Runs once per service lifetime; later onStartCommand calls stop at the isInitialized check.
     * SyncManager.getInstance is called before the listener and the receivers that use it are
     * registered.
     */
    private void init() {
        if (!isInitialized) {
            LogUtils.debug(TAG, "init");
            SyncManager.getInstance();

            EventCenter.addListenerForEvents(eventListener,
                    new int[]{7, 8});

            // One receiver covers Bluetooth link, bond and adapter changes as well as connectivity
            // and clock changes; bluetoothReceiver dispatches on the action.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);

            // The first connection attempt, tagged with the source init, is made only after the
            // receivers are registered.
            SocketUtils.establishConnection("init");

            writeServiceConfig();
            onReady();
            // The flag is set before the calendar steps, so a failure there does not make the next
            // start re-register the receivers and the listener.
            isInitialized = true;

            // Calendar sync is primed on every init, but the observer and RegisterReceiverService
            // are set up only when calendar permission is already held at this point.
            initCalendarSync();
            if (CalendarPermissions.hasCalendarPermissions(this)) {
                registerEventObserver();
                startService(new Intent(this, RegisterReceiverService.class));
            }
        }
    }

    /**
     * Marks the calendar data as changed before calling syncIfDataChanged, so the check always
     * finds the flag set and one sync runs per init.
     */
    private void initCalendarSync(){
        CalendarPrefs.setDataChanged(this, true);
        DataChangeReceived.syncIfDataChanged(getApplicationContext());
    }

    /**
     * Last bond-removal reason recorded from ACTION_BOND_STATE_CHANGED for the current device; -1
     * when none is recorded or once the device is bonded again. A value of 1 suppresses reconnects
     * from ACL_CONNECTED and requestSync, and the value is passed on to
     * SocketUtils.onDisconnected.
     */
    private int bondNoneReason = -1;
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        // A device counts as current when no bonded address is stored (null or blank), so any
        // device matches then, or when its address equals SocketUtils.getBondedAddress(). A
        // non-matching device returns false without logging.
        private boolean isCurrentDevice(BluetoothDevice device) {
            boolean flag = false;
            String latest = SocketUtils.getBondedAddress();
            String msg;
            if (latest == null || "".equals(latest.trim())) {
                msg = "current no device";
                flag = true;
            } else if (null != device.getAddress() && device.getAddress().equals(latest)) {
                msg = "is current device";
                flag = true;
            } else {
                return false;
            }
            LogUtils.debug(TAG, msg);
            return flag;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.error(TAG, "action:" + action + ",bondNoneReason" + bondNoneReason);
            boolean go = false;
            // When bondNoneReason is 1, ACL connects are ignored entirely and are not even
            // reported as another device.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) && 1 != bondNoneReason) {
                BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (isCurrentDevice(connectedDevice)) {
                    SocketUtils.establishConnection("aclconnected");
                } else {
                    go = true;
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (isCurrentDevice(connectedDevice)) {
                    LogUtils.error(TAG, "aaaaaaaaa:" + connectedDevice);
                    // Listeners of event 9 are notified before the socket layer, and the stored
                    // bond reason is passed with the disconnect.
                    EventCenter.sendEvent(9);
                    SocketUtils.onDisconnected(bondNoneReason);
                } else {
                    go = true;
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to 0, which matches neither STATE_ON nor STATE_OFF, so
                // nothing happens; the turning-on and turning-off states are ignored the same way.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                LogUtils.error(TAG, "bt change state:" + state);
                if (state == BluetoothAdapter.STATE_ON) {
                    SocketUtils.turnOn();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // Adapter off only resets the socket state to STATE_NONE; onDisconnected is
                    // not called on this path.
                    SocketUtils.setState(SocketUtils.SocketState.STATE_NONE.code());
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (isCurrentDevice(connectedDevice)) {
                    // Only BOND_NONE records a reason, -1 if the extra is absent, and BOND_BONDED
                    // clears it; BOND_BONDING leaves the stored value unchanged.
                    if (BluetoothDevice.BOND_NONE == connectedDevice.getBondState()) {
                        bondNoneReason = intent.getIntExtra("android.bluetooth.device.extra.REASON", -1);
                        LogUtils.error(TAG, "bt change reason:" + bondNoneReason);
                    } else if (BluetoothDevice.BOND_BONDED == connectedDevice.getBondState()) {
                        bondNoneReason = -1;
                    }
                } else {
                    go = true;
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Network state is sent only while the socket is connected, and on the pool
                // because a receiver registered this way runs on the main thread.
                if (SocketUtils.getState() == SocketUtils.SocketState.STATE_CONNECTED.code()) {
                    ThreadPoolUtil.execute(() -> SyncManager.getInstance().sendNetworkState());
                }
            } else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                ThreadPoolUtil.execute(() -> SyncManager.getInstance().sendContactsRequest());
            }
            // go marks events about a device other than the current one; those are only logged.
            if (go) {
                LogUtils.error(TAG, "other device");
            }
        }
    };

    private void clearState() {
    }

    /**
     * Entry point for binder clients: asks SocketUtils to connect, tagged with the caller's
     * source, unless the last recorded bond-removal reason was 1.
     */
    public void requestSync(String source) {
        if (1 != bondNoneReason) {
            SocketUtils.establishConnection(source);
        }
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("dumping service: " + getClass().getName());
        AppConstants.enabled = true;
    }

    private ContentObserver contentObserver;
    /**
     * Time in ms of the last calendar change that was acted on. It starts at 0, so the first
     * change always passes the 1500 ms check.
     */
    private long lastCalendarChange = 0;
    /**
     * Called only from init while calendar permission is held. Registers an observer on calendar
     * events, including descendant URIs, and calendarReceiver for provider-changed broadcasts on
     * content URIs; unregisterEventObserver removes both.
     */
    private void registerEventObserver() {
        // With a null handler, onChange is delivered on a binder thread; the work is moved to
        // ThreadPoolUtil's pool from there.
        contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        long currentTime = System.currentTimeMillis();
                        // Ignore changes that arrive within 1.5 s of the previous one
                        if (Math.abs(currentTime - lastCalendarChange) < 1500) {
                            Log.e("calendar_wear", "resisterEventContentObserver_return" );
                            return;
                        }
                        // A class-level lock makes the file compare and the send run one at a time
                        // across accepted changes.
                        synchronized (FitAppService.class) {
                            lastCalendarChange = currentTime;
                            if (CalendarPermissions.hasCalendarPermissions(getApplicationContext())) {
                                try {
                                    Log.e("calendar_wear", "resisterEventContentObserver_1" );
                                    CalendarFileUtils.getCalendarFileSize();
                                    boolean sameFile = CalendarFileUtils.isCalendarFileSame();
                                    Log.e("calendar_wear", "sameFile = " + sameFile);
                                    boolean watchConnected = SyncManager.getInstance().isConnected();
                                    Log.e("calendar_wear", "isConnected = " + watchConnected);
                                    // A send happens only when the calendar file differs from the
                                    // last sent copy and SyncManager reports a connection;
                                    // otherwise this change is dropped, with no retry here.
                                    if (!sameFile && watchConnected) {
                                        Log.e("calendar_wear", "resisterEventContentObserver_2" );
                                        Log.e("calendar_wear", "resisterEventContentObserver_3" );
                                        // The file goes out as calendar.xml. The callback copies
                                        // it to the last-sent copy only when state is 0, so after
                                        // a failed send the files still differ and the next
                                        // accepted change sends it again.
                                        SyncManager.getInstance().sendBinWithCallback(CalendarFileUtils.calendarFilePath,
                                                "calendar.xml", state -> {
                                                    if (state == 0) {
                                                        CalendarFileUtils.copyCalendarToLast();
                                                    }
                                                });
                                        Log.e("calendar_wear", "resisterEventContentObserver_4" );
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        };
        // notifyForDescendants is true, so changes to individual event URIs below
        // Events.CONTENT_URI are reported too.
        getApplicationContext().getContentResolver().registerContentObserver(
                CalendarContract.Events.CONTENT_URI, true, contentObserver);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_PROVIDER_CHANGED);
        iFilter.addDataScheme("content");
        registerReceiver(calendarReceiver, iFilter);
    }

    /**
     * AlarmManager cancels by PendingIntent equality, meaning the intent's action, data, type,
     * class and categories plus the request code. The action and request code 0 built here must
     * match those of the PendingIntent the alarm was scheduled with, or nothing is cancelled.
     */
    private void cancelAlarm() {
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(buildAlarmIntent());
    }
    private PendingIntent buildAlarmIntent() {
        Intent intent = new Intent("cn.dradaria.broadcast.AlarmReceiver");
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }
    
    /**
     * Does nothing when permission is not held at destroy time. unregisterReceiver throws
     * IllegalArgumentException if calendarReceiver was never registered; onDestroy catches it.
     */
    private void unregisterEventObserver() {
        if (CalendarPermissions.hasCalendarPermissions(this)) {
            if (contentObserver != null) {
                getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
                contentObserver = null;
            }
            unregisterReceiver(calendarReceiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.info(TAG, "onBind");
        // Binding connects the socket if it is not already connected, and each bind returns a new
        // LocalBinder for this same service.
        if (SocketUtils.getState() != SocketUtils.SocketState.STATE_CONNECTED.code()) {
            SocketUtils.establishConnection("init");
        }
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // O and later need a notification channel and startForeground. The notification is posted
        // and also made the foreground one under id 1, the same id the pre-O path uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channelId = new NotificationChannel("cn.dradaria.fitapp", "fitapp", NotificationManager.IMPORTANCE_LOW);
            final NotificationManager systemService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            systemService.createNotificationChannel(channelId);
            Intent localIntent = new Intent("android.intent.action.MAIN");
            localIntent.setClass(getApplicationContext(), SplashActivity.class);
            localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, localIntent, 0);
            Notification notification = new Notification.Builder(getApplicationContext(), "cn.dradaria.fitapp")
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.nubia_fit_logo)
                    .setSubText(getString(R.string.fitapp_notification_text))
                    .build();
            systemService.notify(1, notification);
            startForeground(1, notification);
        } else {
            // Below O the service does not call startForeground; it only posts an ongoing
            // notification under id 1.
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.nubia_fit_logo).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.fitapp_notification_text));
            Intent scanIntent = new Intent(getApplicationContext(), SplashActivity.class);
            scanIntent.setAction(Intent.ACTION_MAIN);
            scanIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setAutoCancel(false);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setOngoing(true);
            mNotifyManager.notify(1, mBuilder.build());
        }
        initPackageDefaults();
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        // The alarm is cancelled and the socket state reset first; then SyncManager, the
        // EventCenter listener, the repositories and the view models are released, all before any
        // receiver is removed.
        cancelAlarm();
        SocketUtils.setState(SocketUtils.SocketState.STATE_NONE.code());

        SyncManager.getInstance().destroy();

        EventCenter.removeListener(eventListener);

        DetailRepositoryFactory.createRepository(FitAppApplication.getInstance()).destroyDataSource();

        MarqueeRepositoryFactory.createRepository(FitAppApplication.getInstance()).destroy();

        ViewModelFactory.reset();

        // Unregistering throws if init never ran, for instance when the service was only bound.
        // The three calls share one try, so the first exception skips the rest, but isInitialized
        // is still cleared and super.onDestroy still runs.
        try {
            unregisterReceiver(bluetoothReceiver);
            clearState();
            unregisterEventObserver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isInitialized = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug(TAG, "onStartCommand");
        init();
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Only sets the changed flag in CalendarPrefs. The sync itself happens where the flag is read,
     * as in DataChangeReceived.syncIfDataChanged called from initCalendarSync.
     */
    private final BroadcastReceiver calendarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("calendar_wear", "mReceiverCalendar action = " + action);
            if (Intent.ACTION_PROVIDER_CHANGED.equals(action)){
                CalendarPrefs.setDataChanged(context, true);
            }
        }
    };

    // Writes this app's descriptor as JSON to com.cu.rsp/<package>.txt on external storage
    private void writeServiceConfig() {
        try {
            // The storage root is joined to /com.cu.rsp/ by string concatenation, and mkdir
            // creates only that last directory.
            String path = Environment.getExternalStorageDirectory() + "/com.cu.rsp/";
            String filename = FitAppApplication.getInstance().getPackageName();
            String fullName = path + filename + ".txt";
            File pathFile = new File(path);
            if (!pathFile.exists()) {
                pathFile.mkdir();
            }
            File file = new File(fullName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream without append truncates, so each init replaces the file with the
            // same fixed JSON string. Any failure, such as missing storage permission, is printed
            // and otherwise ignored.
            FileOutputStream fos = new FileOutputStream(fullName);
            String str = "{\"packageName\":\"cn.nubia.fitapp\",\"interface-version\":\"1.0\",\"oem-name\":\"nubia\"}";
            fos.write(str.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
