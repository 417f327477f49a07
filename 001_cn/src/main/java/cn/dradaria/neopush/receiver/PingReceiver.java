/*
 * Forwards two timer broadcasts, the ping timer and the reping check timer, to NeoPushService by
 * starting it with an explicit intent that carries the same action. A broadcast is acted on only
 * when it names this app's own package and its action is one of those two.
 */
package cn.dradaria.neopush.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class PingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            // TextUtils.equals also handles null, so an intent with no package set gives null from
            // getPackage, never matches the app's package name, and is dropped.
            if (TextUtils.equals(context.getPackageName(), intent.getPackage())) {
                if ("cn.dradaria.neopush.PING_TIMER".equals(intent.getAction())) {
                    Intent pingTimerIntent = new Intent("cn.dradaria.neopush.PING_TIMER");
                    // The component is built from this app's package name and a fixed class name,
                    // so the service must be declared in this same app for startService to reach
                    // it.
                    pingTimerIntent.setComponent(new ComponentName(context.getPackageName(), "cn.dradaria.neopush.service.NeoPushService"));
                    context.startService(pingTimerIntent);
                } else if ("cn.dradaria.neopush.REPING_CHECK_TIMER".equals(intent.getAction())) {
                    Intent repingTimerIntent = new Intent("cn.dradaria.neopush.REPING_CHECK_TIMER");
                    repingTimerIntent.setComponent(new ComponentName(context.getPackageName(), "cn.dradaria.neopush.service.NeoPushService"));
                    context.startService(repingTimerIntent);
                }
            }
        }
    }

}
