/*
 * Handles two kinds of server text: configuration replies and passthrough commands. Each call
 * parses the JSON on a new background thread and then acts on an integer type. The actions are:
 * apply configuration, log, replace the ticket and reconnect, schedule a delayed check, stop the
 * service and end the process, or toggle log upload. Delayed work is posted to a Handler bound to
 * the main looper, because the worker thread has no looper of its own.
 */
package cn.dradaria.neopush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.commons.NetworkUtils;
import cn.dradaria.neopush.commons.NeoPushSocketManager;
import cn.dradaria.neopush.configuration.Configuration;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.Ticket;
import cn.dradaria.neopush.service.NeoPushService;

import org.json.JSONException;
import org.json.JSONObject;

public class ControllerMessageHandler {
	public static void handleGetNewConfiguration(final String data,
			final Context context) {
		// A null context skips the work entirely, so nothing is parsed or logged.
		if (context != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						NeoLog.i("jdoe", "handleGetNewConfiguration=" + data);
						JSONObject respnseJson = new JSONObject(data);
						// A missing code reads as -1, so only an explicit 0 goes on. A missing
						// response then throws JSONException, which is only printed.
						if (respnseJson.optInt("code", -1) == 0) {
							JSONObject responseObject = respnseJson.getJSONObject("response");
							if (responseObject.optInt("type") == 1) {
								Configuration.getInstance()
										.onNewConfiguration(responseObject.optString("content"), context,
												false);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Unlike handleGetNewConfiguration, this method does not check context for null. Types other
	 * than 1 to 5 and -1 are ignored, including a missing type, which reads as 0.
	 */
	public static void handlePassthroughMessage(final String data,
			final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NeoLog.i("jdoe", "handlePassthroughMessage=" + data);
					JSONObject responseObject = new JSONObject(data);
					int type = responseObject.optInt("type");
					if (type == 1) {
						Configuration.getInstance()
								.onNewConfiguration(responseObject.optString("content"), context,
										false);
					} else if (type == 2) {
						NeoLog.i(
								"Server",
								responseObject.optString("content") + "   "
										+ "\n 设备id" + AppUtil.getDeviceId(context));

					} else if (type == 3) {
						//更新ticket
						String ticketJson = "{\"response\":"
										+ responseObject.getJSONObject("content").toString() + "}";
						// The content object is wrapped before Ticket parses it; for example,
						// content {"a":1} becomes {"response":{"a":1}}.
						Ticket ticket = new Ticket(
								ticketJson);
						// The ticket is replaced before reconnect is called. A NeoPushException
						// from either step is caught by the outer handler and printed.
						NeoPushSocketManager.INSTANCE.changeTicket(ticket);
						NeoPushSocketManager.INSTANCE.reconnect(context);
					} else if (type == 4) {
						// 延时升级
						boolean isWifiDownload;
						try {
							// A missing key and a value that is not a boolean both default to
							// true.
							isWifiDownload = responseObject.has("UpgradeInWifi") ? responseObject
									.getBoolean("UpgradeInWifi") : true;
						} catch (Exception e) {
							isWifiDownload = true;
						}
						final boolean isWifi = isWifiDownload;
						Handler mhandler = new Handler(context.getMainLooper());
						// The delay falls in [0, 1,800,000) ms, that is, under 30 minutes. For
						// example, Math.random() returning 0.5 gives 900,000 ms. The delayed task
						// only logs, and only when isWifi is false.
						long time = (long) (Math.random() * 30 * 60 * 1000);
						mhandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isWifi) {
									NeoLog.i("asmith", "getVersionInAllNetWork");
								}
							}
						}, time);

					} else if (type == -1) {
						//停止服务
						try {
							// The service stop and the one-second sleep run before the process is
							// killed. Any failure in them is logged, and the kill still happens.
							Intent intent = new Intent(context,NeoPushService.class);
							context.stopService(intent);
							Thread.sleep(1000);
						}catch (Exception e){
							NeoLog.i("setUncaughtExceptionHandler =" + e.getMessage());
							e.printStackTrace();
						}
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(10);
					}else if(type ==5){

						// 日志上传开关
						try{
							// A missing content or isUpload key throws here. The local catch
							// prints it and leaves the upload flag unchanged.
							JSONObject object = responseObject.getJSONObject("content");
							boolean isUpload = false;
							if(object!=null){
								isUpload = object.getBoolean("isUpload");
							}
							// Upload permission is set at once, but the logs are uploaded only
							// after a random delay of under 30 minutes, and only if getNetworkType
							// returns 1 at that moment.
							if (isUpload) {
								AppUtil.setCanUpload(context,true);
								Handler mhandler = new Handler(context.getMainLooper());
								long time = (long) (Math.random() * 30 * 60 * 1000);
								mhandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (NetworkUtils.getNetworkType(context) == 1) {
											AppUtil.UploadLogs(context,true);
										}
									}
								}, time);
							} else {
								AppUtil.setCanUpload(context,false);
							}
						}catch (Exception e){
							e.printStackTrace();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NeoPushException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
