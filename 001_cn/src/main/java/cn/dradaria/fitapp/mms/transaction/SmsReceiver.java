package cn.dradaria.fitapp.mms.transaction;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a received SMS, or the result of an SMS the watch asked the phone to send, to
 * SmsReceiverService together with the broadcast's result code ("result"); the service calls
 * finishStartingService when it has handled that start.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveWithPrivilege(context, intent, false);
    }

    protected void onReceiveWithPrivilege(Context context, Intent intent, boolean privileged) {
        intent.setClass(context, SmsReceiverService.class);
        intent.putExtra("result", getResultCode());
        context.startService(intent);
    }

    public static void finishStartingService(Service service, int startId) {
        service.stopSelfResult(startId);
    }
}
