/*
 * Checks in the background whether a running theme trial should be ended. onStartCommand promotes
 * the service to the foreground on API 26 and later, where CancelTrialReceiver starts it with
 * startForegroundService. onHandleIntent then runs on the worker thread, inspects id_info.extra
 * and neo.theme in the current theme directory, and may ask TrialManager to stop the last trial on
 * the main thread.
 */
package cn.dradaria.thememanager.model.business.payment;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.wear.notification.NotificationBuilderFactory;

import java.io.File;

public class CancelTrialCheckService extends IntentService {

    public CancelTrialCheckService() {
        super("CancelTrialCheckService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ThemeLog.debug("CancelTrialCheckService", "onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ThemeLog.debug("CancelTrialCheckService", "onHandleIntent");
        String idInfoPath = FileManagerHelper.currentThemeDir + File.separator + "id_info.extra";
        String appliedNeoThemePath = FileManagerHelper.currentThemeDir + File.separator
                + "neo.theme";
        File idInfoFile = new File(idInfoPath);
        File neoThemeFile = new File(appliedNeoThemePath);
        // With both files missing the trial is stopped; if either exists, it is stopped only when
        // CommonUtil.hasValidIdInfo returns true.
        if (!idInfoFile.exists() && !neoThemeFile.exists()) {
            ThemeLog.debug("CancelTrialCheckService", "id_info or neoTheme not exist");
            stopLastTrial();
        } else {
            ThemeLog.debug("CancelTrialCheckService", "id_info exist");
            boolean valid = CommonUtil.hasValidIdInfo();
            if (valid) {
                ThemeLog.debug("CancelTrialCheckService", "checkIfSouldCancelTrial is true");
                stopLastTrial();
            }
        }
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }
    }

    private void stopLastTrial() {
        // TrialManager.stopLastTrial is posted to the main looper instead of being called on this
        // worker thread, so it may run after onHandleIntent has already returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                TrialManager.stopLastTrial();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ThemeLog.debug("CancelTrialCheckService", "onStartCommand");
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(1, NotificationBuilderFactory.getInstance().buildForegroundNotification());
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
