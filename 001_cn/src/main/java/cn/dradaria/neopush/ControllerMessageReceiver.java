/*
 * Receives push SDK callbacks, logs each one, and sends the content of each pass-through message
 * to ControllerMessageHandler along with the shared application context. The click, register,
 * command and topics callbacks only log and then defer to PushMessageReceiver. Only the
 * pass-through path does any work of its own.
 */
package cn.dradaria.neopush;

import android.text.TextUtils;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.sdk.NeoPushCommandMessage;
import cn.dradaria.neopush.sdk.NeoPushMessage;
import cn.dradaria.neopush.sdk.PushMessageReceiver;

import java.util.List;

public class ControllerMessageReceiver extends PushMessageReceiver{
	
	@Override
	public void onNotificationMessageClick(final NeoPushMessage message) {
		NeoLog.i("ControllerMessageReceiver onNotificationMessageClick");
		if (message != null) {
			NeoLog.i("ControllerMessageReceiver onNotificationMessageClick=" + message.toString());
		}
		super.onNotificationMessageClick(message);
	}

	@Override
	public void onReceivePassThroughMessage(List<NeoPushMessage> messageList) {
		NeoLog.i("ControllerMessageReceiver onReceivePassThroughMessage");
		// The superclass sees the whole list first, before any content is forwarded here.
		super.onReceivePassThroughMessage(messageList);
		if (messageList != null && messageList.size() > 0) {
			NeoLog.i("ControllerMessageReceiver onReceivePassThroughMessage size=" + messageList.size());
			for (NeoPushMessage mess : messageList) {
				String content= mess.getContent();
				// Messages with null or empty content are skipped, so the handler never gets a
				// blank payload.
				if (!TextUtils.isEmpty(content)){
					NeoLog.i("ControllerMessageReceiver onReceivePassThroughMessage content=" + content);
					// The context comes from PushApplication's static field, which stays null
					// until onCreate or attachContext has run.
					ControllerMessageHandler.handlePassthroughMessage(content,PushApplication.getContext());
				}
			}
		}
	}

	@Override
	public void onReceiveRegisterResult(NeoPushCommandMessage command) {
		NeoLog.i("ControllerMessageReceiver onReceiveRegisterResult");
		if (command != null) {
			NeoLog.i("ControllerMessageReceiver onReceiveRegisterResult=" + command.toString());
		}
		super.onReceiveRegisterResult(command);
	}

	@Override
	public void onCommandResult(NeoPushCommandMessage command) {
		NeoLog.i("ControllerMessageReceiver onCommandResult");
		if (command != null) {
			NeoLog.i("ControllerMessageReceiver onCommandResult=" + command.toString());
		}
		super.onCommandResult(command);
	}

	@Override
	public void onReceiveTopicsResult(List<String> string) {
		super.onReceiveTopicsResult(string);
	}
}
