/*
 * Handles app-related packs sent over a Wi-Fi Direct connection. It answers a peer's request for
 * the installed-app list, sends app-change sync requests back as end packs, and passes finished
 * install, update, uninstall and app-list results to a result handler. Incoming packs enter
 * through readNewPack, which sends Confirm packs to confirm and all other packs to doAction.
 * Outgoing packs, whether replies or operations started by doWork, pass through writeNewPack,
 * which writes only app-operation actions to the connection's PackWriter. A static pair of methods
 * registers and unregisters one package-change receiver that all instances share.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.AppChangeReceiver;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.pack.AppChangeSync;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.AppOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.MultipleAppInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.socket.ConnectionHolder;
import cn.dradaria.fitapp.wifidirect.socket.PackWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppOperation implements IDataHandler {

    public static final String TAG = "AppOperation";

    private final Context context;
    private Confirm confirm = null;
    private final WifiDirectManager.ResultHandler handler;
    private final File EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory();

    /**
     * Static, so every instance and both static observe methods share one receiver; unregistering
     * it does not clear the reference.
     */
    private static BroadcastReceiver appChangeReceiver;

    /**
     * These packages are reported even when they are system apps, and getInstalledAppInfo tags
     * them "1" instead of "0".
     */
    private Set<String> systemUpgradeablePkgList = new HashSet<String>() {{
        add("cn.dradaria.wear.calendar");
        add("cn.dradaria.wear.compass");
        add("cn.dradaria.wear.musicplayer");
        add("cn.dradaria.wear.weather");
        add("cn.dradaria.wear.clock");
    }};

    public AppOperation(Context context, WifiDirectManager.ResultHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Both the listed actions and the default path end in true, so a Confirm pack never makes
     * readNewPack return false.
     */
    private boolean confirm(ConnectionHolder clientInfo, Object object) {
        Pack.Action action = ((Pack) object).getAction();
        LogUtils.info(TAG, "action = "+ action);
        switch(action) {
        case APP_UNINSTALL_BEGIN:
        case APP_UNINSTALL_END:
        case SYNC_APPS_CHANGE_BEGIN:
        case SYNC_APPS_CHANGE_END:
            return true;
        default:
            break;
        }

        return true;
    }

    /**
     * Dispatches a non-Confirm pack by its action. Two BEGIN requests, the app list and app-change
     * sync, are answered by switching the same pack's action to its END value and writing it back.
     * END packs from the peer go to handler.sendPack, and install, update and uninstall BEGIN
     * packs are ignored. A pack whose class does not fit its action is dropped, and the method
     * always returns true.
     */
    private boolean doAction(ConnectionHolder clientInfo, Object object) {
        LogUtils.info(TAG,
                        "clientInfo = " + clientInfo.toString() + " object = "
                                        + object.toString());
        Pack.Action action = ((Pack) object).getAction();
        PackWriter packWriter = clientInfo.getWriter();
        switch(action) {
        case GET_APPS_INFO_BEGIN:
            if(object instanceof MultipleAppInfo) {
                MultipleAppInfo req = (MultipleAppInfo) object;
                // The list is filled before the action changes, so each AppInfo records
                // GET_APPS_INFO_BEGIN while the outer pack goes back as GET_APPS_INFO_END.
                getInstalledAppInfo(req);
                req.setAction(Pack.Action.GET_APPS_INFO_END);
                // The write result only chooses the log line; a failed send is neither retried nor
                // reported to the peer.
                if(writeNewPack(clientInfo, req)) {
                    LogUtils.error("time " + TAG, "server returned object ");
                    LogUtils.info(TAG,
                                "Get app info list success.");
                } else {
                    LogUtils.info(TAG,
                                "Get app info list fail.");
                }
            }
            break;
        
        case GET_APPS_INFO_END:
            if(object instanceof MultipleAppInfo) {
                MultipleAppInfo response = (MultipleAppInfo) object;
                handler.sendPack(response);
            }

            break;
        case APP_INSTALL_BEGIN:
            break;
        
        case APP_INSTALL_END:
            if(object instanceof AppOperationEnd) {
                AppOperationEnd end = (AppOperationEnd) object;
                handler.sendPack(end);
            }

            break;
        case APP_UPDATE_BEGIN:
            break;
        
        case APP_UPDATE_END:
            if(object instanceof AppOperationEnd) {
                AppOperationEnd end = (AppOperationEnd) object;
                handler.sendPack(end);
            }

            break;
        case APP_UNINSTALL_BEGIN:
            break;
        
        case APP_UNINSTALL_END:
            if(object instanceof AppOperationEnd) {
                AppOperationEnd end = (AppOperationEnd) object;
                handler.sendPack(end);
            }

            break;
        case SYNC_APPS_CHANGE_BEGIN:
            if(object instanceof AppChangeSync) {
                AppChangeSync req = (AppChangeSync) object;
                ArrayList<AppInfo> addedAppInfoList = req.getAddedAppInfoList();
                if(addedAppInfoList != null) {
                    int addedSize = addedAppInfoList.size();
                }

                ArrayList<AppInfo> deletedAppInfoList = req.getDeletedAppInfoList();
                if(deletedAppInfoList != null) {
                    int deletedSize = deletedAppInfoList.size();
                }

                ArrayList<AppInfo> updatedAppInfoList = req.getUpdatedAppInfoList();
                if(updatedAppInfoList != null) {
                    int updatedSize = updatedAppInfoList.size();
                }

                // The reply carries the added, deleted and updated lists the peer sent, with only
                // the action changed to SYNC_APPS_CHANGE_END.
                req.setAction(Pack.Action.SYNC_APPS_CHANGE_END);
                if(writeNewPack(clientInfo, req)) {
                    LogUtils.error("time " + TAG, "server returned object ");
                    LogUtils.info(TAG,
                                    "Get app info list success.");
                } else {
                    LogUtils.info(TAG,
                                    "Get app info list fail.");
                }
            }
            break;
            default:
                break;
        }

        return true;
    }

    /**
     * Appends to the list already held by req, so any entries it had stay ahead of the installed
     * apps. The set check comes first, so a listed package gets "1" even if FLAG_SYSTEM is set.
     * Other packages get "0" only when FLAG_SYSTEM is clear, and the remaining system packages are
     * skipped. For example, a preinstalled app not in the set is left out, and a user-installed
     * app gets "0".
     */
    private void getInstalledAppInfo(MultipleAppInfo req) {
        ArrayList<AppInfo> list = req.getAppInfoList();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for(PackageInfo packageInfo:packages) {
            AppInfo info = null;
            if(systemUpgradeablePkgList.contains(packageInfo.packageName)) {
                info = new AppInfo(req.getSessionId(), req.getAction(), "", "", "", 0L, "", 0, packageInfo.packageName, packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString(), packageInfo.versionName, packageInfo.versionCode, "1", true);
            } else if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                info = new AppInfo(req.getSessionId(), req.getAction(), "", "", "", 0L, "", 0, packageInfo.packageName, packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString(), packageInfo.versionName, packageInfo.versionCode, "0", true);
            } else {
                continue;
            }

            list.add(info);
        }
    }

    /**
     * The "package" data scheme is required because these broadcasts carry a package: URI, and a
     * filter with no scheme would not match them. A second call replaces the stored receiver, so
     * unobserveAppChangeEvent can only unregister the most recent one.
     */
    public static void observeAppChangeEvent(final Context context, final IAppChangeCallBack callBack) {
        appChangeReceiver = new AppChangeReceiver(callBack);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        context.registerReceiver(appChangeReceiver, intentFilter);
    }

    /**
     * Unregistering a receiver that is not registered with this context throws
     * IllegalArgumentException, which is caught and printed here.
     */
    public static void unobserveAppChangeEvent(final Context context) {
        if(appChangeReceiver != null) {
            try {
                context.unregisterReceiver(appChangeReceiver);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean doWork(Pack.Type type, ConnectionHolder clientInfo, Object object) {
        switch(type) {
        case APP_OPERATION:
            if(writeNewPack(clientInfo, object))
                LogUtils.info(TAG, "Send app operation message success.");
            else
                LogUtils.info(TAG, "Send app operation message fail.");
            break;
        default:
            break;
        }

        return true;
    }

    @Override
    public boolean readNewPack(ConnectionHolder clientInfo, Object object) {
        LogUtils.info(TAG,
                        "readNewPack clientInfo = " + clientInfo.toString() + " object = " + object.toString());
        if(object instanceof Confirm) {
            return confirm(clientInfo, object);
        } else {
            return doAction(clientInfo, object);
        }
    }

    @Override
    public boolean writeNewPack(ConnectionHolder clientInfo, Object object) {
        LogUtils.info(TAG,
                        "writeNewPack clientInfo = " + clientInfo.toString() + " object = " + object.toString());
        Pack.Action action = ((Pack) object).getAction();
        PackWriter packWriter = clientInfo.getWriter();
        switch(action) {
        case APP_INSTALL_BEGIN:
        case APP_INSTALL_END:
        case APP_UPDATE_BEGIN:
        case APP_UPDATE_END:
        case APP_UPDATING:
        case APP_UNINSTALL_BEGIN:
        case APP_UNINSTALL_END:
        case GET_APPS_INFO_BEGIN:
        case GET_APPS_INFO_END:
        case APP_INSTALLING:
        case SYNC_APPS_CHANGE_BEGIN:
        case SYNC_APPS_CHANGE_END:
            return packWriter.writeObject(object);
        default:
            break;
        }

        return false;
    }

    /**
     * Implemented by the caller of observeAppChangeEvent and handed to AppChangeReceiver; each
     * method gets the affected package name.
     */
    public interface IAppChangeCallBack {
        void onAppAdded(String packageName);
        void onAppRemoved(String packageName);
        void onAppReplaced(String packageName);
    }
}
