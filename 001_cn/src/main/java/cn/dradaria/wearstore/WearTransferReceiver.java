/*
 * Decodes local wear broadcasts into typed callbacks. onReceive switches on the intent action.
 * Outgoing transfer requests go undecoded to onTransfer. Transfer results are routed by their
 * TransferType and TransferAction extras to one result callback, with the "result" extra unpacked
 * to the type that callback takes. Wear events reach only onSocketDisconnected. The result
 * callbacks either only log or have empty bodies, so results routed to them are dropped unless a
 * subclass overrides them.
 */
package cn.dradaria.wearstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wearstore.model.AppListMessage;
import cn.dradaria.wearstore.model.WearDialInfo;
import cn.dradaria.wearstore.model.DialListMessage;

import java.util.ArrayList;

public class WearTransferReceiver extends BroadcastReceiver {
    private static final String TAG = WearTransferReceiver.class.getName();

    /**
     * Compared with == after casting getSerializableExtra, so a missing "action" extra yields null
     * and matches no branch.
     */
    public enum TransferAction {
        DELETE,
        GET_LIST,
        GET_CURRENT,
        APPLY,
        ADD,
        INSTALL,
        UNINSTALL,
        UPDATE
    }

    public enum TransferType {
        STORE,
        DIAL,
        THEME
    }

    /**
     * Carried under the "event" extra of WEAR_EVENT broadcasts.
     */
    public enum WearEvent {
        SOCKET_CONNECTED,
        SOCKET_DISCONNECTED,
        THEME_CHANGED,
        DIAL_CHANGED,
        STORE_APP_CHANGED
    }

    public void onAddDialResult(ArrayList<WearDialInfo> dialInfoList) {
        ThemeLog.infoAlways(TAG, "onAddDialResult:" + dialInfoList.size());
    }

    public void onApplyDialResult(boolean result) {
        ThemeLog.infoAlways(TAG, "onApplyDialResult:" + result);
    }

    public void onDeleteDialResult(ArrayList<WearDialInfo> dialList) {
        ThemeLog.infoAlways(TAG, "onDeleteDialResult dialList.isEmpty():" + dialList.isEmpty());
    }

    public void onGetAppListResult(AppListMessage appInfoList) {
    }

    public void onGetCurrentDialResult(String name) {
        ThemeLog.infoAlways(TAG, "onGetCurrentDialResult:" + name);
    }

    public void onGetDialListResult(ArrayList<WearDialInfo> dialList) {
        ThemeLog.infoAlways(TAG, "onGetDialListResult dialList.isEmpty():" + dialList.isEmpty());
    }

    public void onInstallAppResult(AppListMessage resultMessage) {
    }

    public void onSocketDisconnected() {
    }

    public void onTransfer(Context context, Intent intent) {
    }

    public void onUninstallAppResult(AppListMessage appInfoList) {
    }

    public void onUpdateAppResult(AppListMessage resultMessage) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored entirely.
        if (intent != null) {
            String action = intent.getAction();
            NeoStoreLog.infoWithTag(TAG, "onReceive action: %s", action);
            WearEvent event;
            TransferType transferType;
            TransferAction transferAction;

            // The request action used by WearTransferManager, handed over without reading its
            // extras.
            if ("android.intent.action.WEAR_TRANSFER".equals(action)) {
                onTransfer(context, intent);
            } else if ("android.intent.action.WEAR_TRANSFER_RESULT".equals(action)) {
                // Missing extras leave type or action null, which matches no branch below, so the
                // broadcast is dropped after logging. THEME results, and STORE or DIAL results
                // with actions not listed, are dropped the same way.
                transferType = (TransferType) intent.getSerializableExtra("type");
                transferAction = (TransferAction) intent.getSerializableExtra("action");
                NeoStoreLog.infoWithTag(TAG, "onReceive type: %s, transferAction: %s", transferType, transferAction);
                // Every STORE result carries an AppListMessage under "result" and passes it whole.
                if (TransferType.STORE == transferType) {
                    if (TransferAction.GET_LIST == transferAction) {
                        onGetAppListResult((AppListMessage) intent.getSerializableExtra("result"));
                    } else if (TransferAction.INSTALL == transferAction) {
                        onInstallAppResult((AppListMessage) intent.getSerializableExtra("result"));
                    } else if (TransferAction.UPDATE == transferAction) {
                        onUpdateAppResult((AppListMessage) intent.getSerializableExtra("result"));
                    } else if (TransferAction.UNINSTALL == transferAction) {
                        onUninstallAppResult((AppListMessage) intent.getSerializableExtra("result"));
                    }
                } else if (TransferType.DIAL == transferType) {
                    // DIAL results differ per action. GET_LIST, ADD and DELETE unwrap a
                    // DialListMessage to its list, GET_CURRENT reads a string, and APPLY reads a
                    // boolean that defaults to false when absent.
                    if (TransferAction.GET_LIST == transferAction) {
                        onGetDialListResult(((DialListMessage) intent.getSerializableExtra("result")).getDialInfoList());
                    } else if (TransferAction.GET_CURRENT == transferAction) {
                        onGetCurrentDialResult(intent.getStringExtra("result"));
                    } else if (TransferAction.APPLY == transferAction) {
                        onApplyDialResult(intent.getBooleanExtra("result", false));
                    } else if (TransferAction.ADD == transferAction) {
                        onAddDialResult(((DialListMessage) intent.getSerializableExtra("result")).getDialInfoList());
                    } else if (TransferAction.DELETE == transferAction) {
                        onDeleteDialResult(((DialListMessage) intent.getSerializableExtra("result")).getDialInfoList());
                    }
                }
            } else if ("android.intent.action.WEAR_EVENT".equals(action)) {
                // THEME_CHANGED, DIAL_CHANGED and STORE_APP_CHANGED reach no branch and are
                // ignored.
                event = (WearEvent) intent.getSerializableExtra("event");
                if (WearEvent.SOCKET_CONNECTED == event) {
                    // a connect event needs no handling
                } else if (WearEvent.SOCKET_DISCONNECTED == event) {
                    onSocketDisconnected();
                }
            }
        }
    }
}
