package cn.dradaria.fitapp.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.fitapp.wifidirect.handler.AppOperation;

/**
 * Turns the package added, removed and replaced broadcasts into calls on the callback, with the
 * package name taken from the intent's package: Uri.
 */
public class AppChangeReceiver extends BroadcastReceiver {
    private final AppOperation.IAppChangeCallBack callBack;

    public AppChangeReceiver(AppOperation.IAppChangeCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callBack == null || intent.getData() == null) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            callBack.onAppAdded(packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            callBack.onAppRemoved(packageName);
        } else if (action != null && action.endsWith("PACKAGE_REPLACED")) {
            callBack.onAppReplaced(packageName);
        }
    }
}
