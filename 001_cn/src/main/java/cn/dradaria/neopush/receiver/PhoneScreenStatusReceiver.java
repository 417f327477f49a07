package cn.dradaria.neopush.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Hands screen on/off and connectivity changes to the push service under one action, with the
 * original action in BROADCAST_ACTION.
 */
public class PhoneScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        Intent businessIntent = new Intent("RECEVE_BROAD_CAST");
        businessIntent.setComponent(new ComponentName(context.getPackageName(),
                "cn.dradaria.neopush.service.NeoPushService"));
        businessIntent.putExtra("BROADCAST_ACTION", intent.getAction());
        context.startService(businessIntent);
    }
}
