/*
 * Holds app-wide state in a singleton: the Application, the cached network type and version code,
 * the last resumed activity, and flags and counters that other components set and read. init
 * stores the Application and stops early outside the main process. Otherwise it registers
 * receivers and background setup on the thread pool, starts tracking activity lifecycles, and
 * initialises the theme module, with more theme work deferred until the calling thread's queue is
 * idle. Static helpers such as getResources and getColor read the stored Application, so init has
 * to run first.
 */
package cn.dradaria.wear;

import cn.dradaria.neopush.PushApplication;
import cn.dradaria.thememanager.ThemeApplication;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeAppInitManager;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.widget.LauncherBannerHelper;
import cn.dradaria.wear.db.UnreadBadgeManager;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.SearchListModel;
import cn.dradaria.wear.presenter.DownloadNotificationPresenter;
import cn.dradaria.wear.receiver.AutoUpdateReceiver;
import cn.dradaria.wear.receiver.ConnectChangeReceiver;
import cn.dradaria.wear.receiver.GameModeGameAppReceiver;
import cn.dradaria.wear.receiver.GameModeReceiver;
import cn.dradaria.wear.receiver.PackageReceiver;
import cn.dradaria.wear.ui.main.AutoUpdateDefaultPresenter;
import cn.dradaria.wear.utils.ABTestUtil;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ConnectionType;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.utils.ad.AdDevicesUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.thread.FixedThreadPool;
import cn.dradaria.wear.view.CtaDialog;

import com.dradaria.reyun.sdk.ReYunSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContext {
    private static AppContext instance;
    /**
     * Static, so the identity check in init compares against the Application stored by any earlier
     * call.
     */
    private static Application application;
    private boolean flagA;
    private boolean flagB;
    private boolean flagC = false;
    private int versionCode;
    private ConnectionType connectionType; // 设备网络状态
    private ArrayList<SearchListModel> wearAppList; //存放穿戴列表数据
    private int statusCode = 0;
    /**
     * Stays -1 until setStateCode is called.
     */
    private int stateCode = -1;
    private int counter;
    /**
     * Weak, so the tracked activity can still be garbage-collected once it is gone.
     */
    private WeakReference<Activity> currentActivityRef;
    private boolean gameModeRestricted;
    private boolean powerConnected;
    private boolean charging;
    private boolean collectSynced;

    /**
     * Synchronized so that concurrent first calls create only one instance. peekInstance returns
     * the field without creating it.
     */
    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    /**
     * Finds the process name by matching this pid against the running processes. It returns null
     * when the list is null or no entry matches, and init then treats the process as not the main
     * one.
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        if (null == infos) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (pid == info.pid) {
                processName = info.processName;
                break;
            }
        }
        return processName;
    }

    public static int getColor(int resource) {
        return ContextCompat.getColor(application, resource);
    }

    public static Application getApplication() {
        return application;
    }

    public static AppContext peekInstance() {
        return instance;
    }

    public static Resources getResources() {
        return application.getResources();
    }

    public static Resources getAppResources() {
        return getResources();
    }

    private void initThemeManager() {
        ThemeApplication.initValues(application);
        PushApplication.attachContext(application);
        LocalDatabaseManager.getInstance().init(application);
        ThemeAppInitManager.getInstance();

        // Needs a Looper on the calling thread. The handler runs once, the next time that queue
        // goes idle, and returning false removes it afterwards.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {

                LauncherBannerHelper.updateWidgetState();
                ThemePreferences.getInstance().reset();
                ImageLoaderHelper.getInstance();
                return false;
            }
        });
    }

    //广播注册
    private void registerReceivers() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.WEAR_TRANSFER_RESULT");
        intentFilter.addAction("android.intent.action.WEAR_EVENT");
        // The two custom wear actions go through LocalBroadcastManager, so only in-process senders
        // reach PackageReceiver.
        LocalBroadcastManager.getInstance(application).registerReceiver(new PackageReceiver(), intentFilter);

        // The rest of the setup runs on the pool thread, so connectionType can still be null when
        // getDeviceInfo is first called.
        FixedThreadPool.getInstance().submit(new Runnable() {

            @Override
            public void run() {
                DownloadManager.getInstance().loadTasksFromDatabase();
                connectionType = CommonUtils.getNetworkType(application);
                new DownloadNotificationPresenter().onAttach();
                IntentFilter changeFilter = new IntentFilter();
                changeFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                changeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                application.registerReceiver(new ConnectChangeReceiver(), changeFilter);
                // Failures while registering the auto-update receiver or attaching its presenter
                // are swallowed, so the game-mode receivers and crash handler below are still set
                // up.
                try {
                    IntentFilter autoUpdateFilter = new IntentFilter();
                    autoUpdateFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    autoUpdateFilter.addAction(Intent.ACTION_SCREEN_ON);
                    autoUpdateFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    application.registerReceiver(new AutoUpdateReceiver(), autoUpdateFilter);
                    AutoUpdateDefaultPresenter defaultPresenter = new AutoUpdateDefaultPresenter();
                    defaultPresenter.onAttach();
                } catch (Exception e) {

                }

                //游戏模式广播注册
                IntentFilter gameIntentBoot = new IntentFilter();
                gameIntentBoot.addAction("cn.dradaria.action.GAME_MODE");
                application.registerReceiver(new GameModeReceiver(), gameIntentBoot);
                //9.0以上游戏模式广播单独监听
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    IntentFilter gameIntentBootApp = new IntentFilter();
                    gameIntentBootApp.addAction("cn.dradaria.action.GAME_MODE_GAME_APP");
                    application.registerReceiver(new GameModeGameAppReceiver(), gameIntentBootApp);
                }
                UnreadBadgeManager.getInstance().registerObserver();
                // Installed last. The CrashHandler captures the previous default handler when it
                // is constructed here, so crashes are logged and then passed on to that handler.
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            }
        });

    }

    // 处理异常的Handler(内部类)
    private class CrashHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Captured at construction time, before this handler replaces the default, so it holds
         * whatever handler was installed earlier.
         */
        private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread th, Throwable ex) {
            StringBuilder info = new StringBuilder();
            info.append("【全局异常捕获】");
            ThemeLog.infoAlways("AppContext", info.append(th.toString()).append("\n").append(ex.getMessage()).toString());
            // If there was no earlier handler, the process kills itself instead of carrying on
            // after the crash.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(th, ex);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * Saves the id to user preferences under user_id, then sends it to ReYunSDK as the profile id
     * with a uid extra.
     */
    public void trackUserId(int id) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("uid", id);
        PreferenceUtils.putUserInt(application, "user_id", id);
        ReYunSDK.getInstance().trackProfile(String.valueOf(id), extra);
    }

    /**
     * 初始化
     */
    public void init(Application app) {
        // HomeActivity calls this on each creation; the receivers are registered once per app.
        if (application == app) {
            return;
        }
        // Stored before the process check, so a later call with the same Application returns at
        // the identity check even in a non-main process.
        this.application = app;
        String currentProcessName = getCurrentProcessName(this.application);
        String packageName = this.application.getPackageName();
        // Only the process named after the package does the setup below. Other processes stop here
        // with application already set.
        if (!TextUtils.equals(currentProcessName, packageName)) {
            return;
        }
        // clearCaches runs only when the CTA dialog is not required; otherwise init skips it.
        if (!CtaDialog.isCtaRequired(this.application)) { //如果为true，则需要提示对话框
            clearCaches();
        }
        registerReceivers();
        trackCurrentActivity();
        initThemeManager();
    }

    /** Keeps the resumed activity for getCurrentActivity. */
    private void trackCurrentActivity() {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Overwritten on every resume, so it always refers to the most recently resumed
                // activity.
                currentActivityRef = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the tracked one, so destroying an
                // older activity keeps the reference to the newer one.
                if (getCurrentActivity() == activity) {
                    currentActivityRef = null;
                }
            }
        });
    }

    public void setWearAppList(ArrayList<SearchListModel> searchModelList) {
        this.wearAppList = searchModelList;
    }

    public void setFlagA(boolean flag) {
        flagA = flag;
    }

    /**
     * Despite its name, it initialises the ad manager on the calling thread, then runs A/B test
     * setup and the ad device prefetch on the thread pool.
     */
    public void clearCaches() {
        AdManagerProxy.init(application);
        FixedThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                ABTestUtil.init();
                AdDevicesUtils.prefetch();
            }
        });
    }

    public void setFlagB(boolean flag) {
        flagB = flag;
    }

    /**
     * Returns null before any resume, after the tracked activity is destroyed, or once the weak
     * reference has been cleared.
     */
    public Activity getCurrentActivity() {
        if (currentActivityRef != null) {
            return currentActivityRef.get();
        }
        return null;
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public void setFlagC(boolean flag) {
        flagC = flag;
    }

    public void setStateCode(int code) {
        stateCode = code;
    }

    /**
     * Returns the cached network type, which stays null until the background setup in
     * registerReceivers or loadDeviceInfo sets it.
     */
    public ConnectionType getDeviceInfo() {
        return connectionType;
    }

    /**
     * Queries the network type again and refreshes the cache that getDeviceInfo reads.
     */
    public ConnectionType loadDeviceInfo() {
        connectionType = CommonUtils.getNetworkType(application);
        return connectionType;
    }

    public int getDeviceCode() {
        // Zero means not yet loaded, so a version code of 0 would be queried again on every call.
        if (versionCode == 0) {
            versionCode = CommonUtils.getVersionCode();
        }
        return versionCode;
    }

    public ArrayList<SearchListModel> getWearAppList() {
        return wearAppList;
    }

    public boolean isFlagA() {
        return flagA;
    }

    public boolean isFlagB() {
        return flagB;
    }

    public boolean isFlagC() {
        return flagC;
    }

    public int getStateCode() {
        return stateCode;
    }

    /**
     * counter starts at 0 and changes only through incrementCounter and resetCounter.
     */
    public void incrementCounter() {
        counter++;
    }

    public void resetCounter() {
        counter = 0;
    }

    public int getCounter() {
        return counter;
    }

    public void setGameModeRestricted(boolean restricted) {
        gameModeRestricted = restricted;
    }

    public void setPowerConnected(boolean connected) {
        powerConnected = connected;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCollectSynced(boolean synced) {
        collectSynced = synced;
    }

    public boolean isCollectSynced() {
        return collectSynced;
    }
}
