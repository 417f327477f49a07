/*
 * Reacts to boot and alarm broadcasts. At boot it restarts NeoPushService and schedules the
 * morning call through PingTimer. On the morning wakeup it starts the ping alarm only while the
 * screen is off. The check-update action is received but does nothing.
 */
package cn.dradaria.neopush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.service.NeoPushService;
import cn.dradaria.neopush.timers.PingTimer;

public class RebootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		NeoLog.i("RebootReceiver onReceive ="+intent.getAction());
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			Intent nbintent=new Intent("cn.dradaria.neopush.RESTART_PUSH_SERVICE");
			nbintent.setClass(context, NeoPushService.class);
			context.startService(nbintent);
			PingTimer.INSTACE.startMorningCall(context);
		} else if ("cn.dradaria.neopush.CHECK_UPDATE".equals(intent.getAction())){
			
		} else if ("cn.dradaria.neopush.MORNING_WAKEUP".equals(intent.getAction())) {
			NeoLog.i("qxr","MORNING_WAKEUP");
			if(!AppUtil.isScreenOn(context)){
				// While the screen is on, no ping alarm is started here.
				PingTimer.INSTACE.startPingAlarm(context, false);
			}
		}
	}
}
