/*
 * Handles a broadcast with the wear client event action and, when its serialized type is DIAL and
 * its action is DELETE, reads a dial list from the result extra and asks the local database
 * manager to mark each named dial as not transferred. Any other type or action is only logged. The
 * database call reports back through a callback that just logs success or the error code and
 * message.
 */
package cn.dradaria.wearstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wearstore.model.WearDialInfo;
import cn.dradaria.wearstore.model.DialListMessage;

import java.util.ArrayList;
import java.util.List;

public class WearEventReceiver extends BroadcastReceiver {
    private final static String TAG = WearEventReceiver.class.getSimpleName();

    public enum TransferType {
        STORE, DIAL, THEME
    }

    public enum TransferAction {
        DELETE
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            NeoStoreLog.infoWithTag(TAG, "onReceive action: %s", action);
            if ("android.intent.action.WEAR_CLIENT_EVENT".equals(action)) {
                // The extras must hold the enum constants themselves; a missing extra reads as
                // null and matches no branch below, while a value of some other type throws
                // ClassCastException.
                TransferType type = (TransferType) intent.getSerializableExtra("type");
                TransferAction transferAction = (TransferAction) intent.getSerializableExtra("action");
                NeoStoreLog.infoWithTag(TAG, "onReceive type: %s, transferAction: %s", type, transferAction);
                // STORE and THEME are declared but get no handling; only DIAL combined with DELETE
                // reaches the database.
                if (TransferType.DIAL == type) {
                    if (TransferAction.DELETE == transferAction) {
                        DialListMessage result = (DialListMessage) intent.getSerializableExtra("result");
                        handleDeletedDials(result);
                    }
                }
            }
        }
    }

    public void handleDeletedDials(DialListMessage result) {
        List<WearDialInfo> infoList = result.getDialInfoList();
        List<String> deletedList = new ArrayList<>();
        if (infoList != null) {
            ThemeLog.info(TAG, "deleted list size:" + infoList.size());
            for (WearDialInfo dialInfo : infoList) {
                String dialName = dialInfo.getDialName();
                ThemeLog.info(TAG, "deleted dial :" + dialName);
                // Null or empty names are logged but left out. For example names A, empty and B
                // yield a two-item list passed in a single call, and a list with no usable names
                // skips the database call entirely.
                if (!TextUtils.isEmpty(dialName)) {
                    deletedList.add(dialName);
                }
            }
            if (deletedList.size() > 0) {
                LocalDatabaseManager.getInstance().updateLocalDialUnTransferred(deletedList, new ResultCallback() {
                    @Override
                    public void onSuccess(Object dialInfoList) {
                        ThemeLog.info(TAG, "updateLocalDialUnTransferred success");
                    }

                    @Override
                    public void onError(ResultCode errCode, String msg) {
                        ThemeLog.info(TAG, "updateLocalDialUnTransferred error : " + errCode.getValue() + " msg:" + msg);
                    }
                });
            }
        } else {
            ThemeLog.info(TAG, "deleted list is null");
        }
    }

}
