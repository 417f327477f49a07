/*
 * Starts CancelTrialCheckService when the cancel-trial broadcast arrives, ignoring null intents
 * and every other action.
 */
package cn.dradaria.thememanager.model.business.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.thememanager.util.ThemeLog;

/**
 * 收到取消试用广播时启动检查服务
 */
public class CancelTrialReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && TextUtils.equals("cn.dradaria.thememanager.ACTION_CANCEL_TRIAL", intent.getAction())) {
            ThemeLog.debug("CancelTrialReceiver", "onReceive CancelTrialReceiver");
            Intent cancelTrialServiceintent = new Intent(context, CancelTrialCheckService.class);
            // From API 26 a service started this way must call startForeground soon after, which
            // CancelTrialCheckService does in onStartCommand.
            if(Build.VERSION.SDK_INT >= 26){
                context.startForegroundService(cancelTrialServiceintent);
            }else{
                context.startService(cancelTrialServiceintent);
            }
        }
    }
}
