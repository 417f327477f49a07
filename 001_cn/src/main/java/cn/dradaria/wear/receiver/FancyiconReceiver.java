/*
 * Handles two custom launcher broadcasts and ignores any other action. The check action refreshes
 * the fancy icon, passing true only when DownloadManager has no awaiting task. The remind-time
 * action takes the stored launcher message, removes expired messages by its expire time, and sends
 * its content to the launcher. If PushMessageHelper still holds messages after that, it feeds the
 * latest one back through onPushReceived.
 */
package cn.dradaria.wear.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.data.FancyiconMessage;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.PushMessageHelper;
import cn.dradaria.wear.third.FancyIconUtil;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.List;

public class FancyiconReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("cn.dradaria.launcher.fancyicon.check")) {
			boolean hasDownload = DownloadManager.getInstance().hasAwaitingTask();
			// The flag is inverted: an awaiting download passes false.
			FancyIconUtil.refreshFancyIcon(AppContext.getApplication(), !hasDownload);

			NeoStoreLog.debugWithTag("PushReceiver", "receive cn.dradaria.launcher.fancyicon.check " + hasDownload);
		} else if (intent.getAction().equals("cn.dradaria.launcher.fancyicon.remind.time")) {
			NeoStoreLog.debugWithTag("PushReceiver", "receive cn.dradaria.launcher.fancyicon.remind.time");

			handleRemindTime();
		}
	}

	private void handleRemindTime() {
		// Nothing happens when there is no launcher message.
		FancyiconMessage pushMessage = PushMessageHelper.queryLauncherMessage();
		if (pushMessage != null) {
			PushMessageHelper.removeExpired(pushMessage.getExpireTime());
			// The log below describes this call as the command that turns off the launcher
			// animation for the expired activity.
			FancyIconUtil.notifyNewActivity(AppContext.getApplication(), true, pushMessage.getContent(), pushMessage.getExpireTime());
			NeoStoreLog.debugWithTag("PushReceiver", "收到桌面活动到期的广播，发送命令关闭桌面动画");

			List<FancyiconMessage> uncheckedList = PushMessageHelper.queryAll();
			// A null or empty list ends the handling. Otherwise the newest remaining message is
			// redelivered so that it becomes the active one.
			if (uncheckedList != null && uncheckedList.size() > 0) {
				FancyiconMessage latestPush = PushMessageHelper.queryLatest();
				NeoStoreLog.debugWithTag("PushReceiver", "receive cn.dradaria.launcher.fancyicon.remind.time, still have pushMessage " + latestPush.getContent());
				PushMessageHelper.onPushReceived(latestPush);
			}
		}
	}
}
