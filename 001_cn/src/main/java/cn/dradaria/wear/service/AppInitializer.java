/*
 * Runs the app's start-up steps in a fixed order. It syncs the drainage switch, requests a
 * permission-map version update and starts the silent service. Last, it sends the profile and
 * installed-list reports, at most once per 24 hours, using a stored timestamp.
 */
package cn.dradaria.wear.service;

import android.content.Context;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.utils.DrainageSwitchUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PermissionMapManager;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.utils.SilentDistributeHelper;

/**
 * App 初始化
 */
public class AppInitializer {



    /**
     * 距上次发送用户产品信息超过一天时重新发送
     */
    private static void checkSendProfile() {
        long lastSendTime = PreferenceUtils.getSendProfile(0);
        long curTime = System.currentTimeMillis();
        NeoStoreLog.debugWithTag("NeoStoreInit", "checkSendProfile()-last:%s  now:%s", lastSendTime, curTime);

        // A stored time of 0 means nothing has been sent yet. Otherwise more than 24*60*60*1000 =
        // 86,400,000 ms must have passed: last 1,000 and now 86,401,001 gives 86,400,001, which
        // sends.
        if (lastSendTime == 0 || curTime - lastSendTime > 24 * 60 * 60 * 1000) {
            // The time is saved before the two report calls, so any init within the next day skips
            // them, whatever those calls do.
            PreferenceUtils.setSendProfile(curTime);
            BigDataReporter.reportProfile();
            BigDataReporter.reportInstalledList();
        }
    }
    public static void init(Context context) {
        DrainageSwitchUtils.syncDrainageSwitch(context);
        PermissionMapManager.getInstance().requestVersionUpdate();
        SilentDistributeHelper.getInstance().startSilentService(context);
        checkSendProfile();
    }
}
