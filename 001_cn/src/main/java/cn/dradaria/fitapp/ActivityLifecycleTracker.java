/*
 * Counts activities between onStart and onStop to tell when the app comes to the foreground. On
 * the first start while none are started, it kicks off sync if connected. If the worker_enabled
 * flag in PictureSettings is set, it also queues the application's idle handler with SyncManager.
 * FitAppApplication registers it only in the main process.
 */
package cn.dradaria.fitapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.dradaria.fitapp.home.detail.a.a.chain.SyncStarter;
import cn.dradaria.fitapp.home.settings.picture.PictureSettings;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Rises on each start and falls on each stop, so it is 0 while no activity is started.
     */
    private int startedActivityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++startedActivityCount;
        LogUtils.info("LifecycleCallbacks", "onActivityStarted, activity count : " + startedActivityCount);
        // Only the step from 0 to 1 triggers the work, so moving between the app's own activities
        // does not repeat it.
        if (1 == startedActivityCount) {
            SyncStarter.startIfConnected();
            FitAppApplication application = FitAppApplication.getInstance();
            PictureSettings settings = new PictureSettings(activity);
            boolean enabled = settings.readFlag("worker_enabled");
            if (application != null && enabled) {
                SyncManager.getInstance().addIdleHandler(application.idleHandler);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --startedActivityCount;
        LogUtils.info("LifecycleCallbacks", "onActivityStopped, activity count : " + startedActivityCount);
        if (0 == startedActivityCount) {
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
