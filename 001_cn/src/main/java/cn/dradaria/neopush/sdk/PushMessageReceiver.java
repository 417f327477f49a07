/*
 * Base receiver that an app's push receiver extends. Its final onReceive accepts only
 * RECEIVE_MESSAGE intents, queues each one as a job on MessageHandleService together with this
 * receiver, and starts that service. Because onReceive is final, subclasses change behaviour only
 * by overriding the empty callback methods.
 */
package cn.dradaria.neopush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.neopush.commons.NeoLog;

import java.util.List;

public class PushMessageReceiver extends BroadcastReceiver {

	/**
	 * Holds the context from the most recent onReceive call; it is null until the first call.
	 */
	Context context;
	
	public final Context getContext(){
		return context;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		this.context=context;
		   try {
		        NeoLog.i("receiverlog","PushMessageReceiver onReceive=" + context.getPackageName());
		        if (intent != null && "cn.dradaria.neopush.RECEIVE_MESSAGE".equals(intent.getAction())) {
		            NeoLog.i("receiverlog","PushMessageReceiver onReceive="+intent.getAction());
		            // The job holds this receiver and the intent, and it is queued before the
		            // service is started.
		            MessageHandleService.addJob(new MessageHandleService.MessageHandleJob(this, intent));
                    Intent mIntent = new Intent(context, MessageHandleService.class);
                    context.startService(mIntent);
		        }
		    } catch (Exception e) {
		        NeoLog.i("PushMessageReceiver onReceive="+e.getMessage());
		    }
		
	}

	/**
	 * 注册结果回调
	 * 
	 * @param cmdMessage
	 */
	public void onReceiveRegisterResult(NeoPushCommandMessage cmdMessage) {
	}

	/**
	 * 命令执行结果回调
	 * 
	 * @param cmdMessage
	 */
	public void onCommandResult(NeoPushCommandMessage cmdMessage) {
	}

	/**
	 * 透传消息处理
	 * 
	 * @param mseeage
	 */
	public void onReceivePassThroughMessage(List<NeoPushMessage> mseeage) {
	}

	/**
	 * 通知栏消息点击处理
	 * 
	 * @param message
	 */
	public void onNotificationMessageClick(NeoPushMessage message) {
	}

	/**
	 * 设置主题回调
	 * 
	 * @param topics
	 */
	public void onReceiveTopicsResult(List<String> topics) {

	}

	public final void doNubiaCode(Context m) {

	}
}
