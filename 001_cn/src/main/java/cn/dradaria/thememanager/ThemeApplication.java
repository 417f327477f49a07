/*
 * Sets up process-wide state at launch: the app name, the fonts-permission flag, the local
 * database, a game-mode broadcast receiver and the logger. onCreate stops early in any process
 * whose name is not the package name, so other processes get none of this setup. Heavier work is
 * deferred to the main looper's first idle moment: widget state, the preference reset, creating
 * the image loader, the unread-badge observer and, once the protocol is agreed, ad SDK init. The
 * static accessors reach the application through AppContext rather than the instance field.
 */
package cn.dradaria.thememanager;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.text.TextUtils;

import cn.dradaria.thememanager.ad.AdManagerProxy;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.Logger;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.widget.LauncherBannerHelper;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.db.UnreadBadgeManager;
import cn.dradaria.wear.receiver.GameModeReceiver;

import java.util.List;

public class ThemeApplication extends Application {
    private static ThemeApplication instance;
    private static String appName;
    /**
     * This flag is set in onCreate or initValues from the fonts-permission check and is not
     * refreshed afterwards.
     */
    private static boolean isAgreedProtocol;

    private ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Matches Process.myPid against the running process list. It returns null when that list is
     * null or no entry matches.
     */
    private String getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        if (null == runningAppProcesses)
            return null;
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (pid == appProcess.pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static boolean isAgreedProtocol() {
        return isAgreedProtocol;
    }

    public static String getAppName() {
        return appName;
    }

    /**
     * These go through AppContext rather than instance, so they do not depend on onCreate having
     * assigned it.
     */
    public static Application getApplication() {
        return AppContext.getApplication();
    }

    public static Context getContext() {
        return AppContext.getApplication().getApplicationContext();
    }

    public static Resources getAppResources() {
        return AppContext.getApplication().getResources();
    }

    /**
     * Sets the app name and protocol state that onCreate would set. This class is not the
     * program's Application, so AppContext.init, where the store starts, calls this instead.
     */
    public static void initValues(Context context) {
        appName = context.getResources().getString(R.string.app_name);
        isAgreedProtocol = CommonUtil.hasFontsPermission();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ThemeLog.debug("ThemeApp", "onCreate");
        String processName = getProcessName(this);
        // TextUtils.equals treats a null name as unequal to the package name, so a failed lookup
        // also skips all setup.
        if(!TextUtils.equals(processName, getPackageName())){
            return;
        }

        // instance is assigned before the database init so the database manager receives this
        // application.
        instance = this;
        appName = getResources().getString(R.string.app_name);

        LocalDatabaseManager.getInstance().init(instance);

        isAgreedProtocol = CommonUtil.hasFontsPermission();

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dradaria.action.GAME_MODE");
        GameModeReceiver receiver = new GameModeReceiver();
        registerReceiver(receiver, filter);
        if (lifecycleCallbacks != null) {
            registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        Logger.getInstance().init(this);

        // Runs once the main looper has no pending messages, which keeps this work off the launch
        // path. Returning false removes the handler after its first run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                LauncherBannerHelper.updateWidgetState();
                ThemePreferences.getInstance().reset();
                ImageLoaderHelper.getInstance();
                UnreadBadgeManager.getInstance().registerObserver();

                // Reads the agreement afresh instead of using the cached isAgreedProtocol, which
                // holds the fonts-permission result. Ad SDK init happens only after agreement, and
                // until then AdLoader reports every load as a failure.
                boolean agreedProtocol = CommonUtil.hasAgreedProtocol(ThemeApplication.this.getApplicationContext());
                ThemeLog.debug("ThemeApp", "isAgreedProtocol = " + agreedProtocol);
                if (agreedProtocol) {
                    AdManagerProxy.init(ThemeApplication.this.getApplicationContext());
                }
                return false;
            }
        });
    }

    @Override
    public void onTerminate() {
        // Releases the logger set up in onCreate. Android calls onTerminate only in emulated
        // processes, so this is not a dependable shutdown hook.
        Logger.getInstance().release();
        super.onTerminate();
    }
}
