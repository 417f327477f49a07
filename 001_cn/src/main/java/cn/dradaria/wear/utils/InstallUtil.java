/*
 * Installs and uninstalls apps for the watch. installApk hands a file path to WearTransferManager.
 * Uninstalls first check the DELETE_PACKAGES permission, then run "pm uninstall" on a background
 * task and fall back to WearTransferManager or CommonUtils.recordUninstall when that does not
 * succeed. UninstallCallback gets onStart before the command and onFinished with whether the
 * output contained "Success", or gets onError and no uninstall when the permission is absent.
 * InstallResultReceiver hands matching install result broadcasts to a shared synchronous queue.
 */
package cn.dradaria.wear.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.service.IntentSenderService;
import cn.dradaria.wearstore.WearTransferManager;
import cn.dradaria.wearstore.model.WearAppInfo;

import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;

public class InstallUtil {
    private static final String TAG = "InstallUtil";

    public interface InstallListener {
    }

    /**
     * A SynchronousQueue holds no items, so an offer succeeds only while another thread is waiting
     * to take.
     */
    private static SynchronousQueue<Intent> resultQueue = new SynchronousQueue<Intent>();

    public static class InstallResultReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            NeoStoreLog.debugWithTag(TAG, "InstallResultReceiver.onReceive " + intent.toString(),
                    new Object[0]);
            if ("cn.dradaria.wear.receiver.InstallResultReceiver".equals(intent.getAction())) {
                try {
                    // Blocks the thread running onReceive for up to 5 seconds; if no taker arrives
                    // in that time, the result is dropped.
                    resultQueue.offer(intent, 5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers each new instance as a subscriber on the default EventBus.
     */
    public InstallUtil() {
        EventBus.getDefault().register(this);
    }

    /**
     * Names the app after the last path segment, e.g. "/sdcard/a/b.apk" gives "b.apk", and a path
     * with no slash is used whole. storeTag goes both into the WearAppInfo constructor and into
     * the package name before WearTransferManager installs the app.
     */
    public static void installApk(String pkgPath, final InstallListener listener, boolean isForce,
            String storeTag) {
        NeoStoreLog.infoFormat("install apk name=%s  path=%s",
                pkgPath.split("/")[pkgPath.split("/").length-1], new Object[]{pkgPath});
        WearAppInfo appInfo =new WearAppInfo(pkgPath.split("/")[pkgPath.split("/").length-1],pkgPath,null,0L,null,null,storeTag,0);
        appInfo.setPkgName(storeTag);
        WearTransferManager.getInstance().installApp(AppContext.getApplication(),appInfo);
        return;
    }

    /**
     * onStart and onFinished come from uninstallApp; onError comes only from installOrUninstall
     * when the permission is absent.
     */
    public interface UninstallCallback {
        void onStart();

        void onError(String packageName);

        void onFinished(boolean success);
    }

    /**
     * Without DELETE_PACKAGES the callback gets onError. When there is no callback, the uninstall
     * is recorded through recordUninstall and the app is uninstalled from the watch
     * (WearTransferManager), as uninstallApp does when pm fails.
     */
    public static void installOrUninstall(String packageName, UninstallCallback callback) {
        if (hasDeletePermission()) {
            uninstallApp(packageName, callback);
        } else {
            if (callback != null) {
                callback.onError(packageName);
            } else {
                CommonUtils.recordUninstall(packageName);
                WearTransferManager.getInstance().uninstallApp(AppContext.getApplication(),
                        new WearAppInfo(null, null, null, 0L, null, packageName, null, 0));
            }
        }
    }

    public static boolean isInstallPermitted() {
        return PermissionHelper.hasInstallPackagePermission();
    }

    /**
     * Runs on a new cached thread pool for each call. onPreExecute calls onStart, doInBackground
     * runs the command, and onPostExecute passes the Boolean to onFinished; callback may be null.
     */
    public static void uninstallApp(final String packageName, final UninstallCallback callback) {
        new AsyncTask<Void, Integer, Boolean>() {
            protected void onResult(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onFinished(result);
                }
            }

            private Boolean doExec(Void... params) {
                String result =
                        CommonUtils.runCommand(new String[] { "pm", "uninstall", packageName });
                NeoStoreLog.info("doExec:" + result);
                // Empty output means the command gave nothing back, so the uninstall is only
                // recorded and the result is false.
                if (TextUtils.isEmpty(result)) {
                    CommonUtils.recordUninstall(packageName);
                    return false;
                } else if (result.contains("Success")) {
                    return true;
                } else {
                    // Above Lollipop, a failed command falls back to uninstalling through
                    // WearTransferManager, and the uninstall is recorded only if that throws; on
                    // older levels it is recorded directly. In every case the result is false.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent(AppContext.getApplication(),
                                IntentSenderService.class);
                        intent.setAction("DELETE_PACKAGE");
                        PendingIntent pendingIntent = PendingIntent.getService(AppContext.getApplication(), 0x10, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        pendingIntent.getIntentSender();
                        try {
                            NeoStoreLog.infoFormat("uninstall apk packageName=%s  ", packageName, new Object[0]);
                            WearAppInfo appInfo =new WearAppInfo(null,null,null,0L,null,packageName,null,0);
                            appInfo.setPkgName(packageName);
                            WearTransferManager.getInstance().uninstallApp(AppContext.getApplication(),appInfo);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            CommonUtils.recordUninstall(packageName);
                        }
                    } else {
                        CommonUtils.recordUninstall(packageName);
                    }
                    return false;
                }
            }

            @Override protected Boolean doInBackground(Void... params) {
                return doExec(params);
            }

            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override protected void onPostExecute(Boolean aBoolean) {
                onResult(aBoolean);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Reads the cached grant state for DELETE_PACKAGES, which installOrUninstall checks before
     * choosing between the pm path and the error callback.
     */
    public static boolean hasDeletePermission() {
        return PermissionCache.hasPermission("android.permission.DELETE_PACKAGES");
    }
}
