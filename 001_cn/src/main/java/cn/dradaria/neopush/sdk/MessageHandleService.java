/*
 * IntentService that carries out jobs queued through addJob. Each intent it receives pops one job,
 * which holds a receiver and the intent that carries the data, and dispatches on that intent's
 * message_type. Type 7 is a notification click or a pass-through message. In that case the service
 * binds to NeoPushService, in a fixed push package or in this app, through the INBPushService AIDL
 * interface, fetches the message bundle, calls the receiver and then unbinds. Every other handled
 * type is a command result; it is turned into a NeoPushCommandMessage and passed to the receiver's
 * callbacks. A job must be queued before the service is started, because onHandleIntent reads the
 * queue and not the intent it is given.
 */
package cn.dradaria.neopush.sdk;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.dradaria.neopush.SDKControllerMessageHandler;
import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.service.aidl.INBPushService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/** @hide */
public class MessageHandleService extends IntentService {
	/**
	 * The queue is static so that jobs added before any service instance exists are still seen. It
	 * is first in, first out, and each onHandleIntent call takes at most one job, so queued jobs
	 * and start requests should pair one to one.
	 */
	private static ConcurrentLinkedQueue<MessageHandleJob> mJobs = new ConcurrentLinkedQueue<MessageHandleJob>();

	public MessageHandleService() {
		super("MessageHandleThread");
	}

	public static void addJob(MessageHandleJob job) {
		if (job != null) {
			mJobs.add(job);
		}
	}

	int bindCount = 0;

    private void handleClickMessage(final MessageHandleJob job) {
        bindCount ++;

        try {
            NeoLog.i("MessageHandleService handleClickMessage");
            // An intent with no extras throws here; the outer catch logs it and nothing is bound.
            final long messageId = job.getIntent().getExtras().getLong("message_id");
            NeoLog.i("MessageHandleService handleClickMessage messageId=" + messageId);
            String pkgName;
            // Chooses the package that hosts NeoPushService: the fixed push package when AppUtil
            // says to use it, otherwise this app's own package.
            if (AppUtil.shouldUseNubiaPush(getApplicationContext())) {
               pkgName = "cn.dradaria.neopush";
            } else {
                pkgName = getPackageName();
            }
            Intent intent = new Intent();
            NeoLog.i("MessageHandleService handleClickMessage packageName = " + pkgName);
            intent.setComponent(new ComponentName(pkgName,"cn.dradaria.neopush.service.NeoPushService"));
            // The callback runs later on the main thread, after this method has returned. The
            // finally block unbinds it, so the binding is released once the callback runs, whether
            // the fetch succeeds or fails.
            final ServiceConnection serviceConn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    NeoLog.i("zpy" , "MessageHandleService handleClickMessage onServiceConnected");
                    try {
                        INBPushService innService = INBPushService.Stub.asInterface(iBinder);
                        // Asks the service for the clicked message by its id and this package. A
                        // null bundle means nothing is delivered and the receiver is not called.
                        Bundle bundle = innService.getClickedMessage(messageId, getPackageName());
                        if (bundle != null) {
                            NeoLog.i("MessageHandleService handleClickMessage result != null");
                            // The receiver is told first, then onMessageClick opens the click
                            // target, then sendClickMessage reports the click back to the push
                            // service.
                            job.getHandleReceiver().onNotificationMessageClick(NeoPushMessage.fromBundle(bundle));
                            onMessageClick(bundle);
                            sendClickMessage(bundle);
                        }
                    } catch (Exception e) {
                        NeoLog.i("zpy" , "MessageHandleService handleClickMessage execption=" + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        getApplicationContext().unbindService(this);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    NeoLog.i("zpy" , "MessageHandleService handleClickMessage onServiceDisconnected");
                }
            };
            NeoLog.i("luzhi","bing NeoPushService" + intent.getComponent().getClassName() + "        " + intent.getComponent().getPackageName());
          NeoLog.i("luzhi","bind "+getApplicationContext().bindService(intent, serviceConn, BIND_AUTO_CREATE));
            // The binding uses the application context, so it outlives this IntentService, which
            // stops once onHandleIntent returns. The 200 ms sleep only delays that return.
            Thread.currentThread().sleep(200);
        } catch (Exception e) {
            NeoLog.i("zpy" , "MessageHandleService handleClickMessage execption=" + e.getMessage());
            e.printStackTrace();
        }
    }

	private void handlePassThroughMessage(final MessageHandleJob job) {
		try {
            NeoLog.i("MessageHandleService handlePassThroughMessage");
			String pkgName;
			if (AppUtil.shouldUseNubiaPush(getApplicationContext())) {
				pkgName = "cn.dradaria.neopush";
			} else {
				pkgName = getPackageName();
			}
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkgName,"cn.dradaria.neopush.service.NeoPushService"));
			ServiceConnection serviceConn = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    NeoLog.i("zpy" , "MessageHandleService handlePassThroughMessage onServiceConnected");
					try {
						INBPushService innService = INBPushService.Stub.asInterface(iBinder);
						// Fetches all pending pass-through messages for this package in one call.
						Bundle bundle = innService.getPassthroughMessageList(getPackageName());
						if (bundle != null) {
                            NeoLog.i("zpy" , "MessageHandleService handlePassThroughMessage=" + bundle.toString());
							List<NeoPushMessage> messageList = NeoPushMessage.fromBundleList(bundle);
							if (messageList != null && messageList.size() > 0) {
								Iterator<NeoPushMessage> iterator = messageList.iterator();
								while (iterator.hasNext()) {
									NeoPushMessage message = iterator.next();
									NeoLog.i("zpy" , "MessageHandleService handlePassThroughMessage =" + message.toString());
									// When this app is not the push package itself, any message
									// whose JSON content has a source field equal to a fixed value
									// goes to SDKControllerMessageHandler and is removed from the
									// list. Content that is not JSON, or has no source field,
									// throws inside the inner try, and the message stays in the
									// list.
									if (getPackageName() != null && !getPackageName().equals("cn.dradaria.neopush")) {
										try {
											JSONObject jsonObject = new JSONObject(message.getContent());
											String source = jsonObject.getString("source");
											if (source != null && source.equals("NubiaPush")) {
												SDKControllerMessageHandler.handlePassthroughMessage(message.getContent(), getApplicationContext());
												iterator.remove();
											}
										} catch (Exception e) {
										}
									}
								}
								// The receiver is called only if messages remain after filtering.
								// For example, if three are fetched and one goes to the
								// controller, the receiver gets a list of two.
								if (messageList != null && messageList.size() > 0) {
									job.getHandleReceiver().onReceivePassThroughMessage(messageList);
								}
							}
						}
					} catch (Exception e) {
                        NeoLog.i("zpy" , "MessageHandleService handlePassThroughMessage execption=" + e.getMessage());
						e.printStackTrace();
					} finally {
						getApplicationContext().unbindService(this);
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName componentName) {
                    NeoLog.i("zpy" , "MessageHandleService handlePassThroughMessage onServiceDisconnected");
				}
			};
			getApplicationContext().bindService(intent, serviceConn, BIND_AUTO_CREATE);
            Thread.currentThread().sleep(200);
		} catch (Exception e) {
            NeoLog.i("zpy" , "MessageHandleService handlePassThroughMessage execption=" + e.getMessage());
			e.printStackTrace();
		}
	}

    private void onMessageClick(Bundle bundle) {
        // The map may be null, so every branch that reads web_uri, download_uri or intent_uri
        // checks it first.
        Map<String, String> extraMap = AppUtil.parseExtra(bundle.getString("extra"));
        int messageType = bundle.getInt("message_type");
        NeoLog.i("onMessageClick messageType=" + messageType);
        Intent intent = null;
        // message_type picks what the click does. Type 2 does nothing, 3 opens web_uri, 4 opens
        // download_uri, 5 launches the package's launch intent, and 6 starts an activity whose
        // action comes from intent_uri. A missing or empty URI returns without starting anything.
        switch (messageType) {
            case 2:
                return;
            case 3:
                if (extraMap != null && !TextUtils.isEmpty(extraMap.get("web_uri"))) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(extraMap.get("web_uri")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                }
                return;
            case 4:
                if (extraMap != null && !TextUtils.isEmpty(extraMap.get("download_uri"))) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(extraMap.get("download_uri")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                }
                return;
            case 5:
                String pkgName = bundle.getString("package_name");
                NeoLog.i("NOTIFICATION_LAUNCH_APP package=" + pkgName);
                // Clicks whose target is the push package itself are ignored.
                if ("cn.dradaria.neopush".equals(pkgName)) {
                    return;
                }
                intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(pkgName);
                break;
            case 6:
                pkgName = bundle.getString("package_name");
                if ("cn.dradaria.neopush".equals(pkgName)) {
                    return;
                }
                NeoLog.i("NOTIFICATION_LAUNCH_ACTIVITY package=" + bundle.getString("extra"));
                // The intent_uri value is used as an action string, not parsed as a URI.
                // Restricting the intent to package_name means only that app's activities can
                // resolve it, and content is added as an extra only when it is non-empty.
                if (extraMap != null && !TextUtils.isEmpty(extraMap.get("intent_uri"))) {
                    intent = new Intent();
                    intent.setPackage(bundle.getString("package_name"));
                    intent.setAction(extraMap.get("intent_uri"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String content = bundle.getString("content");
                    if (!TextUtils.isEmpty(content)) {
                        intent.putExtra("content", content);
                    }
                    // This case starts its own activity and returns, so the shared startActivity
                    // below is not reached.
                    startActivity(intent);
                    return;
                }
                return;
            default:
                return;
        }
        // Reached only through break from cases 3, 4 and 5.
        startActivity(intent);
    }

	private void sendClickMessage(Bundle bundle) {
        NeoLog.i("MessageHandleService sendClickMessage messageid=" + bundle.getLong("message_id"));
		// Wraps the whole message bundle under the command send_click. putAll runs after
		// putString, so a command key inside the message bundle would replace send_click.
		Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
		intent.setComponent(AppUtil.getPushServiceComponentName(getApplicationContext()));
		Bundle commandBundle = new Bundle();
		commandBundle.putString("command", "send_click");
		commandBundle.putAll(bundle);
		intent.putExtras(commandBundle);
		startService(intent);
	}

	@Override
	public void onDestroy() {
		NeoLog.i("luzhi","intentservice  ondestroy");
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		NeoLog.i("MessageHandleService onHandleIntent");
        if (intent != null) {
            // Empty extras on the start intent do not matter, since only its null check is used;
            // if the queue is empty nothing happens.
            MessageHandleJob job = mJobs.poll();
            if (job != null) {
                PushMessageReceiver receiver = job.getHandleReceiver();
                Intent baseIntent = job.getIntent();

                Bundle extras = baseIntent.getExtras();
                // These are the extras of the queued job's intent, not of the intent that started
                // the service.
                if (extras == null) {
                    return;
                }
                String command = null;
                int type = extras.getInt("message_type");
                NeoLog.i("MessageHandleService onHandleIntent messageType=" + type);
                // notification click or pass-through message
                if (type == 7) {
                    // Sub type 1 fetches pass-through messages, 2 to 6 fetch the clicked message,
                    // and others are ignored. In every case the method returns without building a
                    // command result.
                    int clickSubType = extras.getInt("message_sub_type");
                    NeoLog.i("MessageHandleService onHandleIntent subMessageType=" + clickSubType);
                    switch (clickSubType) {
                        case 1:
                            handlePassThroughMessage(job);
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            handleClickMessage(job);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // A missing result_code defaults to -1 and counts as failure. Only 0 is success,
                // and a reason is attached only on failure.
                int resultCode = extras.getInt("result_code", -1);
                NeoPushCommandMessage commandMessage = new NeoPushCommandMessage();
                NeoLog.i("MessageHandleService command resultCode = " + resultCode);
                if (resultCode == 0) {
                    commandMessage.setResult(true);
                } else {
                    commandMessage.setResult(false);
                    commandMessage.setReason(extras.getString("reason"));
                }
                switch (type) {
                    case 13:
                        // For a topic query, any code other than -1000, failure codes included,
                        // delivers the parsed topic list through onReceiveTopicsResult. Only -1000
                        // falls through to a generic getTopics command result.
                        if (resultCode != -1000) {
                            String topics = extras.getString("topics");
                            List<String> topicsList = SDKUtils.parseTopicJSONToList(topics);
                            receiver.onReceiveTopicsResult(topicsList);
                            return;
                        }
                        command = "getTopics";
                        break;
                    case 15:
                        command = "set_topic";
                        break;
                    case 17:
                        command = "unset_topic";
                        break;
                    case 19:
                        command = "set_alias";
                        break;
                    case 21:
                        // On success, the stored regId, appId and appKey are copied into the
                        // SaveReg preferences, but only when regId is non-empty; commit writes
                        // them before returning. Registration is always reported through
                        // onReceiveRegisterResult and never through onCommandResult.
                        if (commandMessage.isResult()) {
                            //保存注册成功的参数
                            String regId = SDKPrefEditor.getRegId(getApplicationContext());
                            String appId = SDKPrefEditor.getAppId(getApplicationContext());
                            String appKey = SDKPrefEditor.getAppKey(getApplicationContext());
                            if (regId != null && !regId.equals("")) {
                                SharedPreferences preferences = getSharedPreferences("SaveReg", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("RegID", regId);
                                editor.putString("appID", appId);
                                editor.putString("appKey", appKey);
                                editor.commit();
                                NeoLog.i("luzhi" , "registe success save regid success");
                            }
                        }
                        commandMessage.setCommand("register_app");
                        receiver.onReceiveRegisterResult(commandMessage);
                        return;
                    case 23:
                        command = "unregister_app";
                        break;
                    case 25:
                        command = "active";
                        break;
                    // Unknown types are dropped with no callback.
                    default:
                        return;
                }
                // Types 15, 17, 19, 23 and 25, and type 13 with code -1000, share onCommandResult,
                // with the command name set in the switch above.
                commandMessage.setCommand(command);
                receiver.onCommandResult(commandMessage);
            }
        }
    }
	
	@Override
	public boolean onUnbind(Intent intent){
		NeoLog.i("luzhi","intentservice  onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Pairs the receiver to call back with the intent whose extras describe the message; neither
	 * is changed after construction.
	 */
	public static class MessageHandleJob {
		private PushMessageReceiver receiver;

		private Intent intent;

		public MessageHandleJob(PushMessageReceiver handleReceiver, Intent intent) {
			this.receiver = handleReceiver;
			this.intent = intent;
		}

		public PushMessageReceiver getHandleReceiver() {
			return receiver;
		}

		public Intent getIntent() {
			return intent;
		}
	}
}
