/*
 * Application that publishes itself through a static instance and a handler that static post
 * helpers use, and that wires call-state syncing in the main process. A PHONE_STATE broadcast
 * resolves the caller's display name into callerInfo and queues message 100 with the call state.
 * MainHandler then sends the name and state through PhoneSync if SyncManager is connected. The
 * socket state observer resends the same data whenever the socket reaches STATE_CONNECTED. It also
 * keeps weak references to added activities so they can be finished together.
 */
package cn.dradaria.fitapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.notification.NotificationHelper;
import cn.dradaria.fitapp.phone.ContactUtils;
import cn.dradaria.fitapp.phone.PhoneSync;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.update.util.VdmcUtil;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ThreadPoolUtil;
import cn.dradaria.nbaccount.NbAccountEnvironment;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FitAppApplication extends Application {

    /**
     * Runs when the queue it is added to goes idle. Returning false tells MessageQueue to drop it
     * after this one call. It registers a sync callback on StateRepository when one exists.
     */
    public MessageQueue.IdleHandler idleHandler = () -> {
        StateRepository repository = StateRepository.getInstance();
        if (repository != null) {
            repository.registerSyncCallback(new SportDataRepository.SyncCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        }
        return false;
    };
    /**
     * Weak references let finished activities be collected. CopyOnWriteArrayList allows removing
     * entries while iterating.
     */
    private List<WeakReference<Activity>> activities = new CopyOnWriteArrayList<>();
    private final String tag = "FitAppApplication";
    private static FitAppApplication instance;
    public MainHandler handler = new MainHandler(this);
    /**
     * Display name of the latest caller. phoneStateReceiver writes it, and it is read when message
     * 100 is handled or when the socket connects.
     */
    private String callerInfo;

    public static FitAppApplication getInstance() {
        return instance;
    }

    /**
     * These helpers go through getInstance, so they throw NullPointerException if called before
     * onCreate sets instance.
     */
    public static void sendMessageDelayed(Message message, long delayMillis) {
        getInstance().handler.sendMessageDelayed(message, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        getInstance().handler.removeCallbacks(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getInstance().handler.postDelayed(runnable, delayMillis);
    }

    public static void post(Runnable runnable) {
        getInstance().handler.post(runnable);
    }

    /**
     * Finds this process's pid among running processes and compares the process name with the
     * package name. A different name returns false. So does a pid that is not found, which leaves
     * the name empty.
     */
    private boolean isMainProcess() {
        int pid = Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        String currentProcessName = "";
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                currentProcessName = appProcess.processName;
                LogUtils.error(tag, "main process name = " + currentProcessName);
                break;
            }
        }
        return getAppPackage().equals(currentProcessName);
    }

    private String getAppPackage() {
        return "cn.dradaria.fitapp";
    }

    /**
     * Maps the LiveData integer to a SocketState by ordinal and treats null as STATE_NONE. Nothing
     * happens unless contacts push is allowed.
     */
    private Observer<Integer> socketStatusObserver = integer -> {
        if (!NotificationHelper.isContactsPushAllowed()) {
            return;
        }
        SocketUtils.SocketState socketState;
        if (integer != null) {
            socketState = SocketUtils.SocketState.values()[integer];
        } else {
            socketState = SocketUtils.SocketState.STATE_NONE;
        }
        LogUtils.debug(tag, "observe socket status Change, status : " + socketState);
        if (socketState == SocketUtils.SocketState.STATE_CONNECTED) {
            // Resending on connect reports a call state that changed while the socket was down.
            PhoneSync.sendValues(ContactUtils.createValues(callerInfo, getCallState()));
        }
    };

    private void observeSocketStatus() {
        SocketUtils.getStateLiveData().observeForever(socketStatusObserver);
    }

    private void unobserveSocketStatus() {
        SocketUtils.getStateLiveData().removeObserver(socketStatusObserver);
    }

    private int getCallState() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState();
    }

    /**
     * Holds the application only weakly. Message 100 carries a call-state int; any other message
     * whose obj is a Runnable runs on the thread pool.
     */
    private class MainHandler extends Handler {
        private WeakReference<FitAppApplication> appRef = null;

        private MainHandler(FitAppApplication app) {
            appRef = new WeakReference<>(app);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FitAppApplication instance = appRef.get();
            if (instance == null) {
                return;
            }
            if (msg.what == 100) {
                SyncManager syncManager = SyncManager.getInstance();
                if (syncManager.isConnected()) {
                    // msg.obj must be the Integer that phoneStateReceiver put there. While
                    // SyncManager is disconnected, the update is dropped, not retried.
                    PhoneSync.sendValues(ContactUtils.createValues(callerInfo, (int) msg.obj));
                }
                return;
            }

            if (msg.obj instanceof Runnable) {
                ThreadPoolUtil.execute((Runnable) msg.obj);
            }
        }
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * The iterator walks a snapshot, so removing each entry inside the loop is allowed. Entries
     * whose activity was already collected are simply dropped.
     */
    public void finishAllActivities() {
        if (activities == null) return;
        if (activities.size() == 0) return;
        for (WeakReference<Activity> item : activities) {
            activities.remove(item);
            Activity activity = item.get();
            if (activity != null) {
                activity.finish();
            }

        }
    }

    /**
     * Compares by identity and removes every entry that points at the activity.
     */
    public void removeActivity(Activity activity) {
        if (activities == null) return;
        if (activities.size() == 0) return;
        for (WeakReference<Activity> item : activities) {
            Activity trackedActivity = item.get();
            if (trackedActivity == activity) activities.remove(item);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        LogUtils.info(tag, "finalize()");
        super.finalize();
    }

    /**
     * instance and PreferenceUtils are set in every process. The socket, lifecycle tracking,
     * notification listener, phone-state receiver and socket observer are set up only in the main
     * process.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LogUtils.info(tag, "onCreate()");
        LogUtils.info(tag, "isMainProcess() = " + isMainProcess());
        SystemUtils.disableHiddenApiWarning();
        PreferenceUtils.init(instance);
        if (isMainProcess()) {
            SocketUtils.init();
            registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
            NotificationHelper.restartNotificationListener(this);
            registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
            observeSocketStatus();
        }
        VdmcUtil.setContext(FitAppApplication.this);
        NbAccountEnvironment.setEnvironment(NbAccountEnvironment.Environment.RELEASE);
    }

    /**
     * Finishes tracked activities and reverses the receiver and observer registrations made in
     * onCreate.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        finishAllActivities();
        unregisterReceiver(phoneStateReceiver);
        unobserveSocketStatus();
    }

    private final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                if (!NotificationHelper.isContactsPushAllowed()) {
                    return;
                }
                // The call state is read from TelephonyManager when the broadcast is delivered,
                // not from the intent.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int state = tm.getCallState();
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                LogUtils.debug(tag, "onCallStateChanged: state=" + state + " incomingNumber:" + incomingNumber);
                callerInfo = ContactUtils.queryDisplayName(context, incomingNumber);
                Message msg = instance.handler.obtainMessage(100);
                msg.obj = state;
                // Dropping any pending message 100 first means only the newest call state is sent.
                // For example, ringing followed by off-hook within 500 ms sends just off-hook.
                instance.handler.removeMessages(100);
                // Without a resolved caller name, give the lookup a moment before syncing
                if (TextUtils.isEmpty(callerInfo)) {
                    FitAppApplication.sendMessageDelayed(msg, 500);
                } else {
                    instance.handler.sendMessage(msg);
                }
            }
        }
    };
}
