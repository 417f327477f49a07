/*
 * Runs background app auto-updates driven by event-bus messages. A "check_auto_update_softs"
 * message, posted by scheduleAutoUpdate or triggerManualUpdate, runs doAutoUpdateSoft on a
 * background thread: it checks the device gate in isAutoUpdateAllowed, loads the pending update
 * list, and collects up to two undownloaded items for startAutoUpdate. Each later
 * "download_state_changed" event re-checks the gate and, after an auto-update task succeeds,
 * enqueues the next item that is neither downloaded nor downloading. When nothing is left,
 * endAutoUpdate clears the static autoUpdating flag and calls AutoUpdateJobService.prepare. The
 * constructor records battery, charging and screen state that the gate reads; subclasses supply
 * startItemUpdate.
 */
package cn.dradaria.wear.ui.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.model.UpdatePackageManager;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.receiver.TemperatureMonitor;
import cn.dradaria.wear.service.AutoUpdateJobService;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ConnectionType;
import cn.dradaria.wear.utils.CachedDeviceInfo;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public abstract class AutoUpdatePresenter extends BasePresenter {
    private static final String LOG_TAG = "AutoUpdatePresenter";

    /**
     * Static, so shared by every instance; set true only when doAutoUpdateSoft starts a batch and
     * cleared in endAutoUpdate, and pauseAutoUpdate and triggerManualUpdate read it.
     */
    private static boolean autoUpdating = false;
    /**
     * Set from CachedDeviceInfo at construction and afterwards by setScreenOn; isAutoUpdateAllowed
     * combines it with the screen-off setting.
     */
    private static boolean screenOn;

    /**
     * Null until loadUpdateList first runs; it is read through hasPendingItems before any
     * indexing.
     */
    private List<UpdateItem> updateItems;

    public AutoUpdatePresenter() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = AppContext.getApplication().registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The multiplication comes before the integer division to keep precision: level 45 with
        // scale 100 gives 45, and level 1 with scale 3 gives 33 instead of 0.
        int batteryPer = 100 * level / scale;
        AppContext.peekInstance().setStatusCode(batteryPer);
        NeoStoreLog.debugWithTag(LOG_TAG, "status : = %d battery = %d ", status, batteryPer);
        boolean isCharging;

        // A full battery counts as charging. This constructor only ever sets the flag to true and
        // never clears an earlier value.
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        if (isCharging) {
            AppContext.peekInstance().setCharging(true);
        }

        // The returned instance is discarded; the call only makes sure the monitor singleton
        // exists.
        TemperatureMonitor.getInstance();
        screenOn = CachedDeviceInfo.isScreenOn();
    }

    /**
     * Posts only while a run is active; doPauseAutoUpdate then resets the installing tasks.
     */
    public static void pauseAutoUpdate() {
        if (autoUpdating)
            EventBus.getDefault().post("pause", "pause_auto_update_softs");
    }

    public static void setScreenOn(boolean screenOn) {
        AutoUpdatePresenter.screenOn = screenOn;
    }

    /**
     * Runs on the main thread for every download state change. It either moves the run on to the
     * next item or ends it.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "download_state_changed")
    void getDownloadData(AppDownloadTask downloadTask) {
        if (!handleAutoUpdate(downloadTask)) {
            endAutoUpdate();
        }
    }

    private boolean isStorageEnough(long apkSize) {
        long aviableSize = Environment.getExternalStorageDirectory().getFreeSpace();//check Storage whether is enouth
        NeoStoreLog.infoWithTag(LOG_TAG, "isStorageEnough aviableSize: " + (aviableSize / (1024 * 1024))
                + " need size: " + (apkSize / (1024 * 1024)));
        // Free space must be strictly greater than the download size plus a 200 MB margin; for
        // example, a 50 MB batch needs more than 250 MB free.
        return aviableSize > (apkSize + 200 * 1024 * 1024);
    }

    /**
     * Returns true to keep the run alive and false to end it. The device gate and the pending list
     * are checked first, so losing Wi-Fi or charging mid-run ends the run on the next state
     * change.
     */
    private boolean handleAutoUpdate(AppDownloadTask downloadTask) {
        NeoStoreLog.infoWithTag(LOG_TAG, "handleAutoUpdate ");

        if (!isAutoUpdateAllowed())
            return false;
        if (!hasPendingItems())
            return false;

        NeoStoreLog.infoWithTag(LOG_TAG, " handleAutoUpdate installationPackage packageName = %s app status is %s ", downloadTask.getPackageName(), downloadTask
                .getStatus());
        boolean taskSuccess = downloadTask.getStatus() == DownloadStatus.STATUS_IN_INSTALLTION
                || downloadTask.getStatus() == DownloadStatus.STATUS_SUCCESS;
        // Only an auto-update task that has reached installation or success moves the queue on.
        // The loop enqueues the first item that is neither downloaded nor downloading, one per
        // event; with items A downloaded, B downloading and C idle, only C is enqueued.
        if (downloadTask.isAutoUpdate() && taskSuccess) {
            for (int i = 0; i < updateItems.size(); i++) {
                UpdateItem item = updateItems.get(i);
                AppDownloadTask localTask = item.bindDownloadInfo();
                if (localTask.isDownloaded() || localTask.isDownloading()) {
                    continue;
                }
                DownloadManager.getInstance().enqueueTask(localTask);
                startItemUpdate(updateItems.get(i));
                return true;
            }
        }
        // With no item left to enqueue, the run stays alive while the download manager still has
        // an install task.
        if (DownloadManager.getInstance().hasInstallTask()) {
            return true;
        }

        return false;
    }

    /**
     * Called right after an item's download task has been enqueued.
     */
    protected abstract void startItemUpdate(UpdateItem updateItem);

    /**
     * The scheduled path; its message is not "auto_update_manual", so the idle-hour check is
     * skipped.
     */
    public static void scheduleAutoUpdate() {
        EventBus.getDefault().post("auto_update_job_scheduler", "check_auto_update_softs");
    }

    /**
     * Ignored while a run is active or when canUpdateAdditional refuses.
     */
    public static void triggerManualUpdate() {
        if (autoUpdating || !canUpdateAdditional())
            return;
        EventBus.getDefault().post("auto_update_manual", "check_auto_update_softs");
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "check_auto_update_softs")
    private void doAutoUpdateSoft(String msg) {
        NeoStoreLog.infoWithTag(LOG_TAG, "receive auto update = %s", msg);
        boolean isStarted = false;
        // A manual request is dropped when the current hour is inside the idle window.
        if (TextUtils.equals(msg, "auto_update_manual") && isInIdleTime())
            return;
        if (isAutoUpdateAllowed()) {
            loadUpdateList();
            if (hasPendingItems()) {
                isStarted = startAutoUpdate();
            }
        }

        // Any path that did not start a batch (gate closed, empty list, or startAutoUpdate
        // refused) ends the run and prepares the job again.
        if (!isStarted) {
            endAutoUpdate();
        } else
            autoUpdating = true;
    }

    @Subscriber(tag = "pause_auto_update_softs")
    private void doPauseAutoUpdate(String msg) {
        NeoStoreLog.verboseWithTag(LOG_TAG, "pause auto update : =%s", msg);
        DownloadManager.getInstance().resetInstallingTasks();
    }

    /**
     * Requires auto-update to be enabled, and then either a state code below 380 or the
     * low-temperature setting switched off; a state code of 400 with that setting on returns
     * false.
     */
    public static boolean canUpdateAdditional() {
        NeoStoreLog.debugWithTag(LOG_TAG, "checkCanUpdateAdditional: update strategy  %s", ModelDelegate.getInstance().isAutoUpdate());
        if (ModelDelegate.getInstance().isAutoUpdate()) {
            return AppContext.peekInstance().getStateCode() < 380
                    || !ModelDelegate.getInstance().isAutoUpdateOnLowTemperature();
        }
        return false;
    }

    /**
     * The window is half-open, [first, second) in hours: for [1,5], hour 4 matches and hour 5 does
     * not. A window whose start is not below its end never matches. A null array or one without
     * exactly two entries gives false.
     */
    private boolean isInIdleTime() {
        int[] time = AutoUpdateJobService.getIdleTime(AppContext.getApplication());

        if (time != null) {
            if (time.length != 2) {
                return false;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);//获取当前的小时
            int firstTime = time[0];
            int secondTime = time[1];
            NeoStoreLog.infoWithTag(LOG_TAG, "idleTime: [%s,%s] ,currentTime is %s", firstTime, secondTime, (currentHour));
            //表示在时间区间内
            if (currentHour < secondTime && currentHour >= firstTime) {
                return true;
            }
        }
        return false;
    }

    private boolean isAutoUpdateAllowed() {
        boolean isAuto = ModelDelegate.getInstance().isAutoUpdate();
        NeoStoreLog.infoWithTag(LOG_TAG, "isAutoUpdate: = %s ", isAuto);
        if (!isAuto)
            return isAuto;
        // These two lines make the screen condition pass when the screen-off-only setting is off
        // or the screen is off, that is !(setting && screenOn).
        boolean screenOn = ModelDelegate.getInstance().isAutoUpdateOnScreenOff() && AutoUpdatePresenter.screenOn;
        screenOn = !screenOn;
        boolean isWifi = CommonUtils.getNetworkType(AppContext.getApplication()) == ConnectionType.TYPE_WIFI;
        boolean charging = AppContext.peekInstance().isCharging();
        boolean isActiveNetworkMetered = NetworkUtils.isMeteredNetwork(AppContext.getApplication());
        //if is qualified
        NeoStoreLog.infoWithTag(LOG_TAG, "isScreenOn:" + AutoUpdatePresenter.screenOn + " isWifi: " + isWifi + " isActiveNetworkMetered: " + isActiveNetworkMetered);
        // All four must hold: the screen condition, Wi-Fi, an unmetered network and charging.
        return screenOn && isWifi && !isActiveNetworkMetered && charging;
    }

    private boolean hasPendingItems() {
        return !CommonUtils.isListEmpty(updateItems);
    }

    private void endAutoUpdate() {
        NeoStoreLog.infoWithTag(LOG_TAG, "autoUpdateEnd");
        autoUpdating = false;
        AutoUpdateJobService.prepare();
    }

    private void loadUpdateList() {
        // Replaces the list on every check, so items from an earlier run are dropped.
        updateItems = UpdatePackageManager.getInstance().queryUpdateList().getList();
    }

    /**
     * Returns true only when at least one item still needs downloading and there is enough storage
     * for the summed sizes of the batch; items of 30 MB and 20 MB need more than 250 MB free. On
     * success, the batch is passed to DownloadManager.removeTasks and an auto-update report is
     * sent.
     */
    private boolean startAutoUpdate() {
        NeoStoreLog.infoWithTag(LOG_TAG, "startAutoUpdate");

        long totalSize = 0;
        UpdateItem item;
        List<UpdateItem> batchItems = new ArrayList<UpdateItem>();

        for (int i = 0, itemSize = updateItems.size(); i < itemSize; i++) {
            item = updateItems.get(i);
            // Every visited item is tagged, including ones that are already downloaded.
            item.appendProperty("updateType", "autoUpdate");
            AppDownloadTask localTask = item.bindDownloadInfo();
            if (!localTask.isDownloaded()) {
                NeoStoreLog.infoWithTag(LOG_TAG, "startAutoUpdate: " + item.getVersionBean().getName());
                totalSize += item.getVersionBean().getSize();
                batchItems.add(item);
            }
            // Checked after the add, so the scan stops as soon as two items are collected.
            if (batchItems.size() == 2) {
                break;
            }
        }
        if (batchItems.isEmpty()) {
            return false;
        }

        if (isStorageEnough(totalSize)) {
            DownloadManager.getInstance().removeTasks(batchItems);
            BigDataReporter.reportAutoUpdate();
            return true;
        }
        return false;
    }

}
