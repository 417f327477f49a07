/*
 * Extends WearTransferReceiver to act on install, uninstall and app-list results. A successful
 * install or uninstall goes through notifyInstallChanged, which queues work on a lazily started
 * background HandlerThread and announces app_install_update via EventBus and a local broadcast.
 * For an install the worker writes the package row, starts DeleteApkService, drops stale rows from
 * updatesofts and starts CheckUpdateService. After 200 ms the main handler marks the download task
 * as install-finished. For an uninstall the worker deletes the package and updatesofts rows unless
 * CtaDialog reports CTA is required. Failures show toasts.
 */
package cn.dradaria.wear.receiver;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.service.CheckUpdateService;
import cn.dradaria.wear.service.DeleteApkService;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ReportHelper;
import cn.dradaria.wear.view.CtaDialog;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wearstore.WearTransferReceiver;
import cn.dradaria.wearstore.model.WearAppInfo;
import cn.dradaria.wearstore.model.AppListMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class PackageReceiver extends WearTransferReceiver {


    /**
     * Created on the first sendWorkerMessage call and reused for later messages.
     */
    private HandlerThread workerThread;
    private PackageWorkerHandler workerHandler;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the receiver.
     * insertAppRecord uses it only for message 22, which marks the task for the app id as
     * STATUS_INSTALL_FINISH.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 22:
                    WearAppInfo appInfo = (WearAppInfo) msg.obj;
                    AppDownloadTask task = DownloadManager.getInstance().findTaskInList(appInfo.getAppId());
                    task.setStatusDirect(DownloadStatus.STATUS_INSTALL_FINISH);
                    task.setStatusNotify(DownloadStatus.STATUS_INSTALL_FINISH, true);
                    break;
            }
        }
    };
    /**
     * Set in onReceive. startDeleteApkService needs it, so it stays null until a broadcast has
     * arrived.
     */
    private Context context;


    @Override
    public void onSocketDisconnected() {
        super.onSocketDisconnected();
    }

    @Override
    public void onUninstallAppResult(AppListMessage appListMessage) {
        super.onUninstallAppResult(appListMessage);
        if (appListMessage == null) {
            return;
        }
        ArrayList<WearAppInfo> list = appListMessage.getAppInfoList();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (WearAppInfo appInfo2 : list
                ) {
            if (appInfo2 == null) {
                continue;
            }
            if (appInfo2.isResult()) {
                NeoStoreLog.info("package remove:" + appInfo2.getPkgName());
                notifyInstallChanged(appInfo2, 2);
                EventBus.getDefault().post(appInfo2.getPkgName(), "remove_apk");
            } else {
                String content = !TextUtils.isEmpty(appInfo2.getLabelName()) ? appInfo2.getLabelName() : "";
                ToastUtils.showToastText(content + AppContext.getApplication().getResources().getString(R.string.wws_delete_app_falied), Toast.LENGTH_LONG);
            }
        }

    }

    @Override
    public void onGetAppListResult(AppListMessage appList) {
        super.onGetAppListResult(appList);
        // The whole message is forwarded under notice_app_list with no filtering.
        EventBus.getDefault().post(appList, "notice_app_list");
    }

    @Override
    public void onInstallAppResult(AppListMessage appListMessage) {
        super.onInstallAppResult(appListMessage);
        if (appListMessage == null) {
            return;
        }
        ArrayList<WearAppInfo> list = appListMessage.getAppInfoList();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (WearAppInfo appInfo2 : list) {
            if (appInfo2 == null) {
                continue;
            }
            if (appInfo2.isResult()) {
                NeoStoreLog.info("package add:" + appInfo2.getPkgName());
                notifyInstallChanged(appInfo2, 1);
            } else {
                // A failed install puts the task for that app id back to STATUS_SUCCESS with a
                // false notify flag, then shows the install_failed toast.
                DownloadManager.getInstance().findTaskInList(appInfo2.getAppId()).setStatusNotify(DownloadStatus.STATUS_SUCCESS, false);
                ToastUtils.showToastText(AppContext.getApplication().getResources().getString(R.string.install_failed), Toast.LENGTH_LONG);
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The context is stored after the superclass handling. The worker later relies on it when
        // it starts DeleteApkService.
        this.context = context;
    }

    /**
     * Starts the worker thread at background priority on first use. Each call then enqueues one
     * message, with what selecting the job and obj carrying the app info.
     */
    private void sendWorkerMessage(WearAppInfo appInfo2, int what) {
        if (workerThread == null) {
            workerThread = new HandlerThread("PackageReceiver", Process.THREAD_PRIORITY_BACKGROUND);
            workerThread.start();
            workerHandler = new PackageWorkerHandler(workerThread.getLooper(), this);
        }

        Message message = workerHandler.obtainMessage();
        message.what = what;
        message.obj = appInfo2;
        workerHandler.sendMessage(message);
    }

    /**
     * Holds the receiver weakly, so once the receiver has been collected any queued messages are
     * dropped.
     */
    private static class PackageWorkerHandler extends Handler {
        private WeakReference<PackageReceiver> receiverRef;

        public PackageWorkerHandler(Looper looper, PackageReceiver receiver) {
            super(looper);
            receiverRef = new WeakReference<>(receiver);
        }

        @Override
        public void handleMessage(Message msg) {
            PackageReceiver receiver = receiverRef.get();
            if (receiver == null) {
                return;
            }

            WearAppInfo appInfo2 = (WearAppInfo) msg.obj;
            switch (msg.what) {
                case 1:
                    // For what 1 the order is: write the record, start APK deletion, prune
                    // updatesofts, and then run the update check.
                    receiver.insertAppRecord(appInfo2);
                    receiver.startDeleteApkService(appInfo2.getPkgName());
                    receiver.removeOutdatedUpdate(appInfo2);
                    CheckUpdateService.start(AppContext.getApplication());
                    break;
                case 2:
                    // While CTA is required, uninstall records are kept in the database.
                    boolean shouldNotDeleteApp = CtaDialog.isCtaRequired(AppContext.getApplication());
                    if (shouldNotDeleteApp) {
                        break;
                    }
                    receiver.deletePackageRecords(appInfo2.getPkgName());
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Writes one row to the package provider, posts the same ContentValues under add_apk, and
     * schedules message 22. Any exception is only printed, so a failed insert also skips the
     * status update.
     */
    private void insertAppRecord(WearAppInfo appInfo2) {
        try {
            ContentResolver contentResolver = AppContext.getApplication().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("version_name", appInfo2.getVersionName());
            // Name fallback: a non-empty label wins. If the label is empty and the name is "Maps",
            // the result is "Maps". If both are empty, the fixed literal is used.
            String appName = !TextUtils.isEmpty(appInfo2.getLabelName()) ? appInfo2.getLabelName() : TextUtils.isEmpty(appInfo2.getName()) ? "未知应用" : appInfo2.getName();
            values.put("app_name", appName);
            values.put("app_size", appInfo2.getSize());
            values.put("package_name", appInfo2.getPkgName());
            values.put("version_code", appInfo2.getVersionCode());
            Log.i("insertValue","VERSION_CODE="+appInfo2.getVersionCode());
            contentResolver.insert(Uri.parse("content://cn.dradaria.wear/package"), values);
            EventBus.getDefault().post(values, "add_apk");
            Message message = handler.obtainMessage();
            message.what = 22;
            message.obj = appInfo2;
            // The delay is 200 ms. The status change runs on the main handler, not on the worker
            // thread.
            handler.sendMessageDelayed(message, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 安装或卸载后交给工作线程处理，并发出安装状态变化的通知
    private void notifyInstallChanged(WearAppInfo appInfo2, int what) {
        sendWorkerMessage(appInfo2, what);

        EventBus.getDefault().post(appInfo2.getPkgName(), "app_install_update");

        Intent intent = new Intent("app_install_update");
        intent.putExtra("packageName", appInfo2.getPkgName());
        LocalBroadcastManager.getInstance(AppContext.getApplication()).sendBroadcast(intent);
    }

    // 此时应用已安装，那么删除更新库中低于安装版本的应用
    private void removeOutdatedUpdate(WearAppInfo appInfo2) {
        // An empty package name would match nothing useful, so the method returns immediately.
        if (TextUtils.isEmpty(appInfo2.getPkgName())) {
            return;
        }
        try {
            ContentResolver contentResolver = AppContext.getApplication().getContentResolver();
            final String where = "package_name = ?";
            final String[] whereArgs = new String[]{appInfo2.getPkgName()};
            Cursor cursor = contentResolver.query(Uri.parse("content://cn.dradaria.wear/updatesofts"), null, where, whereArgs, null);
            if (cursor != null) {
                try {
                    // Only the first matching row is compared, but the delete removes every row
                    // for the package. Example: installed version 12 against a stored 10 deletes
                    // the rows, while 12 against 12 keeps them.
                    if (cursor.moveToFirst()) {
                        int versionCode = cursor.getInt(cursor.getColumnIndexOrThrow("version_code"));
                        if (appInfo2.getVersionCode() > versionCode) {
                            contentResolver.delete(Uri.parse("content://cn.dradaria.wear/updatesofts"), where, whereArgs);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when getColumnIndexOrThrow throws for a missing column.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads version_code before deleting so that the uninstall report carries the old version.
     * This method catches no exceptions, unlike insertAppRecord.
     */
    private void deletePackageRecords(String packageName) {
        NeoStoreLog.infoWithTag("PackageReceiver", "delete database of pacakge  where packageName=" + packageName);

        ContentResolver contentResolver = AppContext.getApplication().getContentResolver();
        String where = "package_name = ?";
        Cursor cursor = contentResolver.query(Uri.parse("content://cn.dradaria.wear/package"), new String[]{"version_code"}, where, new String[]{packageName}, null);
        if (cursor != null && cursor.moveToFirst()) {
            ReportHelper.reportUninstall(packageName, cursor.getInt(cursor.getColumnIndexOrThrow("version_code")));
        }
        if (cursor != null) {
            cursor.close();
        }
        contentResolver.delete(Uri.parse("content://cn.dradaria.wear/package"), where, new String[]{packageName});
        //删除待更新的应用，若有
        contentResolver.delete(Uri.parse("content://cn.dradaria.wear/updatesofts"), where, new String[]{packageName});
    }

    private void startDeleteApkService(String packageName) {
        // An empty package name means no service is started.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, DeleteApkService.class);
        intent.putExtra("package_name", packageName);
        try {
            // A failure to start the service is printed and otherwise ignored.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
