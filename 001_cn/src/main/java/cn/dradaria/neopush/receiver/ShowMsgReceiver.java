/*
 * Relays the system TIME_TICK broadcast to NeoPushService as a RECEVE_BROAD_CAST intent, passing
 * the original action in the BROADCAST_ACTION extra.
 */
package cn.dradaria.neopush.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ShowMsgReceiver extends BroadcastReceiver {

    long lastNotifyMessageID = 0;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if ("android.intent.action.TIME_TICK".equals(intent.getAction())) {
            // The service matches this action string exactly as written, so its spelling cannot be
            // corrected here alone.
            Intent businessIntent = new Intent("RECEVE_BROAD_CAST");
            businessIntent.setComponent(new ComponentName(context.getPackageName(), "cn.dradaria.neopush.service.NeoPushService"));
            businessIntent.putExtra("BROADCAST_ACTION", "android.intent.action.TIME_TICK");
            context.startService(businessIntent);
        }
    }

}
