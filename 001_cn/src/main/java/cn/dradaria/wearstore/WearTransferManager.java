/*
 * Sends in-process requests about the wear device's app store and watch dials as local broadcasts.
 * Every public method builds an intent with buildIntent, which fixes the action string and
 * attaches a TransferType and a TransferAction. It then adds any payload under "apps", "dials" or
 * "name", logs the type/action pair and sends the intent through LocalBroadcastManager for the
 * given context. installApp, uninstallApp, addDial and deleteDial each wrap their single argument
 * in a one-element list and delegate to the matching list sender, so both paths produce the same
 * intent shape. WearTransferReceiver hands intents carrying this action string to its onTransfer
 * hook.
 */
package cn.dradaria.wearstore;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wearstore.model.WearAppInfo;
import cn.dradaria.wearstore.model.AppListMessage;
import cn.dradaria.wearstore.model.WearDialInfo;
import cn.dradaria.wearstore.model.DialListMessage;

import java.util.ArrayList;

public class WearTransferManager {
    private static final String TAG = WearTransferManager.class.getName();

    /**
     * Holder idiom: INSTANCE is created when Holder is first loaded, which happens on the first
     * getInstance call. JVM class initialisation is thread-safe, so no locking is needed to get
     * one shared manager.
     */
    private static class Holder {
        private static final WearTransferManager INSTANCE = new WearTransferManager();
    }

    /**
     * Both enums are Serializable, so putExtra stores them as serializable extras that the
     * receiver reads back with getSerializableExtra and casts. The action string must match the
     * one WearTransferReceiver.onReceive compares against, or the request reaches no branch.
     */
    private Intent buildIntent(WearTransferReceiver.TransferType transferType, WearTransferReceiver.TransferAction transferAction) {
        Intent intent = new Intent("android.intent.action.WEAR_TRANSFER");
        intent.putExtra("type", transferType);
        intent.putExtra("action", transferAction);
        return intent;
    }

    public static WearTransferManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Carries no payload; the DIAL, GET_LIST pair alone names the request.
     */
    public void getDialList(Context context) {
        Intent intent = buildIntent(WearTransferReceiver.TransferType.DIAL, WearTransferReceiver.TransferAction.GET_LIST);
        NeoStoreLog.infoWithTag(TAG, "Send transferType: %s, transferAction: %s", WearTransferReceiver.TransferType.DIAL, WearTransferReceiver.TransferAction.GET_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void installApp(Context context, WearAppInfo appInfo2) {
        // Session id 0 and a null MessageAction: for these requests only the app list inside the
        // envelope is filled.
        AppListMessage message = new AppListMessage(0, null);
        ArrayList<WearAppInfo> list = new ArrayList<>();
        list.add(appInfo2);
        message.setAppInfoList(list);
        sendInstallApps(context, message);
    }

    public void addDial(Context context, WearDialInfo dialInfo) {
        ArrayList<WearDialInfo> list = new ArrayList<>();
        list.add(dialInfo);
        sendAddDials(context, list);
    }

    /**
     * The message goes under "apps" whatever its list holds; no null or empty check is made here.
     */
    public void sendInstallApps(Context context, AppListMessage appListMessage) {
        Intent intent = buildIntent(WearTransferReceiver.TransferType.STORE, WearTransferReceiver.TransferAction.INSTALL);
        intent.putExtra("apps", appListMessage);
        NeoStoreLog.infoWithTag(TAG, "Send transferType: %s, transferAction: %s", WearTransferReceiver.TransferType.STORE, WearTransferReceiver.TransferAction.INSTALL);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The name is a plain String extra, so a null name is sent as a null value.
     */
    public void applyDial(Context context, String name) {
        Intent intent = buildIntent(WearTransferReceiver.TransferType.DIAL, WearTransferReceiver.TransferAction.APPLY);
        intent.putExtra("name", name);
        NeoStoreLog.infoWithTag(TAG, "Send transferType: %s, transferAction: %s", WearTransferReceiver.TransferType.DIAL, WearTransferReceiver.TransferAction.APPLY);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendAddDials(Context context, ArrayList<WearDialInfo> list) {
        DialListMessage message = new DialListMessage(0, null);
        message.setDialInfoList(list);
        Intent intent = buildIntent(WearTransferReceiver.TransferType.DIAL, WearTransferReceiver.TransferAction.ADD);
        intent.putExtra("dials", message);
        NeoStoreLog.infoWithTag(TAG, "Send transferType: %s, transferAction: %s", WearTransferReceiver.TransferType.DIAL, WearTransferReceiver.TransferAction.ADD);
        // Only the first dial is logged, and only when the list is non-null and non-empty. The
        // broadcast goes out in every case; for example, a null list still sends a DialListMessage
        // whose list is null.
        if (list != null && !list.isEmpty()) {
            NeoStoreLog.infoWithTag(TAG, "Send dial: %s", list.get(0).toString());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void getCurrentDial(Context context) {
        Intent intent = buildIntent(WearTransferReceiver.TransferType.DIAL, WearTransferReceiver.TransferAction.GET_CURRENT);
        NeoStoreLog.infoWithTag(TAG, "Send transferType: %s, transferAction: %s", WearTransferReceiver.TransferType.DIAL, WearTransferReceiver.TransferAction.GET_CURRENT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Mirror of installApp, ending in the UNINSTALL action.
     */
    public void uninstallApp(Context context, WearAppInfo appInfo2) {
        AppListMessage message = new AppListMessage(0, null);
        ArrayList<WearAppInfo> list = new ArrayList<>();
        list.add(appInfo2);
        message.setAppInfoList(list);
        sendUninstallApps(context, message);
    }

    public void deleteDial(Context context, WearDialInfo dialInfo) {
        ArrayList<WearDialInfo> list = new ArrayList<>();
        list.add(dialInfo);
        sendDeleteDials(context, list);
    }

    public void sendUninstallApps(Context context, AppListMessage appListMessage) {
        Intent intent = buildIntent(WearTransferReceiver.TransferType.STORE, WearTransferReceiver.TransferAction.UNINSTALL);
        intent.putExtra("apps", appListMessage);
        NeoStoreLog.infoWithTag(TAG, "Send transferType: %s, transferAction: %s", WearTransferReceiver.TransferType.STORE, WearTransferReceiver.TransferAction.UNINSTALL);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same shape as sendAddDials, but with DELETE and no per-dial log line.
     */
    public void sendDeleteDials(Context context, ArrayList<WearDialInfo> list) {
        DialListMessage message = new DialListMessage(0, null);
        message.setDialInfoList(list);
        Intent intent = buildIntent(WearTransferReceiver.TransferType.DIAL, WearTransferReceiver.TransferAction.DELETE);
        intent.putExtra("dials", message);
        NeoStoreLog.infoWithTag(TAG, "Send transferType: %s, transferAction: %s", WearTransferReceiver.TransferType.DIAL, WearTransferReceiver.TransferAction.DELETE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * STORE, GET_LIST with no extras beyond type and action.
     */
    public void getAppList(Context context) {
        Intent intent = buildIntent(WearTransferReceiver.TransferType.STORE, WearTransferReceiver.TransferAction.GET_LIST);
        NeoStoreLog.infoWithTag(TAG, "Send transferType: %s, transferAction: %s", WearTransferReceiver.TransferType.STORE, WearTransferReceiver.TransferAction.GET_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
