/*
 * Turns a received publish packet into local notifications or pass-through deliveries for target
 * apps. handlePublishMessage drops expired entries, shifts each entry's show time (in seconds) by
 * an optional random delay, and caches it through MessageDbHelper. It then shows the entries that
 * are due now and asks the push service to query its database. Showing goes through showMessage
 * and getSdkVersion/doSdkVersion, which check whether the target app embeds the SDK service and
 * record its SDK version in the "reg_apps" preferences before a listener runs. For notification
 * types that listener runs beginnotify, which builds the notification, its click PendingIntent and
 * its defaults; pass-through types start the push service directly instead.
 */
package cn.dradaria.neopush.commons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import cn.dradaria.neopush.database.MessageDbHelper;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.service.aidl.IPushMessageHandler;

import java.util.ArrayList;
import java.util.Random;

public class PublishMessageHandler {

	/**
	 * Starts the push service with the SHOULD_QUERY_DATABASE action; with a null context nothing
	 * is sent.
	 */
	private static void NotifyToQueryData(Context context) {
		if (context != null) {
			Intent serviceIntentWrapper = new Intent(
					"SHOULD_QUERY_DATABASE");
			ComponentName name = AppUtil.getPushServiceComponentName(context);
			serviceIntentWrapper.setComponent(name);
			context.startService(serviceIntentWrapper);
		}
	}

	/**
	 * Posts only when the target app's icon id is positive and either hasSdk is true or the type
	 * is NOTIFICATION_LAUNCH_APP. Afterwards the message is marked as notified, and bit 8 of
	 * notifyType wakes the screen.
	 */
	private static void beginnotify(final Context context,
			final boolean shouldUseSoundOrVibrate,
			final MessageContent publish, boolean hasSdk) {
		// 本地通知
		NeoLog.i("notifyMessage publish=" + publish.toString());
		try {
			// A context for the target package, from which the NotificationManager and builder are
			// obtained; it throws if the package is not installed, which jumps to the catch block.
			Context mcontext = context.createPackageContext(publish.packageName,
					0);
			NeoLog.i("notifyMessage package=" + mcontext.getPackageName());
			NotificationManager nm = (NotificationManager) mcontext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					mcontext);
			int getAppIconResourceId = AppUtil.getAppIconResourceId(context,
					publish.packageName);
			NeoLog.i("getAppIconResourceId=" + getAppIconResourceId);
			// Without a positive icon id nothing is built or posted, because a notification needs
			// a small icon.
			if (getAppIconResourceId > 0) {
				builder.setSmallIcon(getAppIconResourceId);
				builder.setAutoCancel(true);
				builder.setWhen(System.currentTimeMillis());
				builder.setContentTitle(publish.title);
				builder.setContentText(publish.description);
				PendingIntent pendingIntent = createPendingIntent(context,
						publish, hasSdk);
				builder.setContentIntent(pendingIntent);
				builder.setAutoCancel(true);
				Notification notification = builder.build();
				setNotificationType(shouldUseSoundOrVibrate, notification,
						publish);
				// Same id that shouldUseSoundOrVibrate uses for its last-notify lookup, so a later
				// message with equal package, notifyId and type replaces this notification.
				int actualid = AppUtil.generateActualNotifyId(
						publish.packageName, publish.notifyId, publish.type);
				NeoLog.i("notifyMessage actualid=" + actualid);
				if (hasSdk||publish.type==PublishMsg.Publish.NOTIFICATION_LAUNCH_APP) {
					nm.notify(actualid, notification);
				}
			}

		} catch (Exception e) {
			NeoLog.i("notifyMessage Exception=" + e.getMessage());
			e.printStackTrace();
		}
		// Outside the try block, so the message is recorded as notified even when nothing was
		// posted or an exception occurred.
		MessageDbHelper.notifyMessage(context, publish.messageId);
		// Bit value 8 requests a screen wake-up; e.g. notifyType 10 (8|2) wakes the screen and
		// also allows sound.
		if ((publish.notifyType & 8) != 0) {
			NeoLog.i("bright screen");
			// 亮屏
			try {
				PowerManager pManager = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wakeLock = pManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"bright_screen");
				// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquisition, so the lock is
				// released at once instead of being held.
				wakeLock.acquire();
				wakeLock.release();
			} catch (Exception e) {
				NeoLog.i("bright screen error=" + e.getMessage());
			}
		}
	}

	/**
	 * Both branches target the push service. With the SDK the extras are flat (message_type 7 plus
	 * the sub type); otherwise one bundle carries command send_click with message_id and
	 * package_name.
	 */
	private static PendingIntent createPendingIntent(Context context,
			MessageContent publish, boolean hasSdk) {
		Intent intent = null;

		if (hasSdk) {
			NeoLog.i("PushDebug", "拉起集成app");
			intent = new Intent("CLICK_SDK_APP_BROADCAST");
			ComponentName name = AppUtil
					.getPushServiceComponentName(context.getApplicationContext());
			intent.setComponent(name);
			intent.putExtra("message_id", publish.messageId);
			intent.putExtra("message_type", 7);
			intent.putExtra("package_name", publish.packageName);
			intent.putExtra("message_sub_type", publish.type);
			// A random request code makes it unlikely that two notifications share one
			// PendingIntent, which FLAG_UPDATE_CURRENT would otherwise overwrite with the newest
			// extras.
			return PendingIntent.getService(context, new Random().nextInt(),
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			NeoLog.i("PushDebug", "拉起app");
			intent = new Intent("CLICK_NORMAL_APP_BROADCAST");

			ComponentName name = AppUtil
					.getPushServiceComponentName(context.getApplicationContext());
			intent.setComponent(name);
			Bundle extras = new Bundle();
			extras.putLong("message_id", publish.messageId);
			extras.putString("package_name", publish.packageName);
			
			Bundle bun = new Bundle();
			bun.putString("command", "send_click");
			bun.putAll(extras);
			intent.putExtras(bun);
			return PendingIntent.getService(context, new Random().nextInt(),
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	/**
	 * Binds to the target package's PushMessageHandler service to read its SDK version, with a
	 * one-second fallback. The connection callback cancels that fallback, so a connection within
	 * one second does not also trigger it.
	 */
	public static void doSdkVersion(final Context context,
			final String package_name, final boolean checkRunning,
			final boolean hassdk, final getVersionListener listener) {

		String name = package_name;
		NeoLog.i("PushDebug", "package name " + name);
		Handler mhandler;

		// A Handler needs a looper; on threads without one, the fallback is posted to the main
		// looper.
		if (Looper.myLooper() == null) {
			mhandler = new Handler(context.getMainLooper());
		} else {
			mhandler = new Handler(Looper.myLooper());  
		}

		final Handler handler = mhandler;
		final long bindtime = System.currentTimeMillis();

		Intent intent = new Intent();
		intent.setComponent(new ComponentName(name,
				"cn.dradaria.neopush.sdk.PushMessageHandler"));
		final ServiceConnection conn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				NeoLog.i("PushDebug", "reboot recerver bind time dis = "
						+ (System.currentTimeMillis() - bindtime));
				// Cancels the pending fallback so it neither overwrites the stored version with 0
				// nor calls the listener a second time.
				handler.removeCallbacksAndMessages(null);

				if (service != null) {
					IPushMessageHandler remoteService = IPushMessageHandler.Stub
							.asInterface(service);
					try {
						int version = remoteService.getSdkVersion();
						NeoLog.i("PushDebug", "reboot receiver get sdk Version "
								+ version);

						SharedPreferences sharedPreferences = context
								.getSharedPreferences("reg_apps",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor mEditor = sharedPreferences.edit();
						// Key is the package name plus _SDK_Version, e.g.
						// com.example.app_SDK_Version; the fallback writes 0 there, and
						// getSdkVersion writes -1 when the app is not running.
						mEditor.putInt(package_name + "_SDK_Version", version);
						mEditor.apply();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				// Runs even when the binder is null or the remote call failed, so the notification
				// or pass-through still goes ahead.
				if (listener != null) {
					listener.complete(hassdk);
				}
				try {
					context.unbindService(this);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				NeoLog.i("PushDebug", "bind fail");
			}
		};

		try {
			context.bindService(intent, conn,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fallback when the SDK service does not connect within one second
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reached only when no connection arrived within 1000 ms: the binding is dropped,
				// the version is recorded as 0 and the listener still completes with the hassdk
				// value chosen by getSdkVersion.
				try {
					context.unbindService(conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
				NeoLog.i("PushDebug", "reboot receiver clear sdk Version");
				SharedPreferences sharedPreferences = context
						.getSharedPreferences("reg_apps", Context.MODE_PRIVATE);
				SharedPreferences.Editor mEditor = sharedPreferences.edit();
				mEditor.putInt(package_name + "_SDK_Version", 0);
				mEditor.apply();
				if (listener != null) {
					listener.complete(hassdk);
				}
			}
		}, 1000);
	}

	/**
	 * With checkRunning, hassdk comes from the package manager lookup, and a target that is not
	 * running gets version -1 with the listener called at once. Without checkRunning, hassdk is
	 * taken as true and binding is attempted.
	 */
	public static void getSdkVersion(final Context context,
			final String package_name, final boolean checkRunning,
			final getVersionListener listener) {
		final boolean hassdk;

		if (checkRunning) {
			hassdk = hassdk(context, package_name);
			if (!AppUtil.isAppRuning(context, package_name)) {
				SharedPreferences sharedPreferences = context
						.getSharedPreferences("reg_apps", Context.MODE_PRIVATE);
				SharedPreferences.Editor mEditor = sharedPreferences.edit();
				mEditor.putInt(package_name + "_SDK_Version", -1);
				mEditor.apply();
				// Called without a null check, so callers passing checkRunning true must supply a
				// listener.
				listener.complete(hassdk);
				return;
			}
		} else {
			hassdk = true;
		}

		doSdkVersion(context, package_name, checkRunning, hassdk, listener);
	}

	/**
	 * Receives the hasSdk flag once the version check has finished or fallen back.
	 */
	interface getVersionListener {
		public void complete(boolean hasSdk);
	}

	/**
	 * Two passes over the first getMessageNum() entries, a count that must not exceed msgs.size().
	 * The first pass adjusts and caches each unexpired message; the second shows those that are
	 * due now.
	 */
	public static void handlePublishMessage(final Context context,
			PublishMsg.Publish pulbish) {
		ArrayList<MessageContent> msgs = pulbish.getMsgs();
		int lenth = pulbish.getMessageNum();
		if (msgs != null && lenth > 0) {
			for (int i = 0; i < lenth; i++) {
				MessageContent mContent = msgs.get(i);
				NeoLog.i("PushDebug", "overdateTime " + mContent.overDatetime
						+ " randomTime " + mContent.randomTime);
				// overDatetime is in seconds, and 0 means no expiry; an expired entry is skipped
				// in both passes.
				if (mContent.overDatetime != 0
						&& mContent.overDatetime < System.currentTimeMillis()
								/ 1000) {
				} else {
					boolean shouldUseSoundOrVibrate = shouldUseSoundOrVibrate(
							context, mContent);
					// A show time at least 60 seconds ahead is only cached; e.g. showtime =
					// now+120 gives 120 >= 60.
					if (mContent.showtime != 0
							&& mContent.showtime - System.currentTimeMillis()
									/ 1000 >= 60) {
						NeoLog.i("PushDebug", "大于一分钟，存储");
						if (mContent.randomTime > 0) {
							   // Adds a random delay of 0 to randomTime-1 whole seconds; e.g.
							   // randomTime 30 moves showtime by 0 to 29 seconds.
							   mContent.showtime+=(long)(Math.random()*mContent.randomTime);
						}
					} else {
						NeoLog.i("PushDebug", "立即推送  " + mContent.showtime);
						if (mContent.randomTime > 0) {
							// With no show time set, the random delay counts from now, e.g.
							// randomTime 30 gives now plus 0 to 29 seconds.
							if (mContent.showtime == 0) {
								mContent.showtime =mContent.showtime+
										(long)(Math.random() * mContent.randomTime+ System.currentTimeMillis()/1000);
							}else{
								mContent.showtime =mContent.showtime+
										(long)(Math.random() * mContent.randomTime);
							}
						}
					}
					boolean cacheNewMessage = MessageDbHelper
							.cacheNewMessage(context, mContent);
					// When caching returns false, the entry is flagged as already pushed, so the
					// second pass does not show it.
					if (!cacheNewMessage && mContent != null) {
						mContent.setisAlreadypush(true);
					}
					if (shouldUseSoundOrVibrate && (mContent != null)) {
						mContent.setShouldUseSoundOrVibrate(true);
					}
					if (shouldUseSoundOrVibrate && mContent != null
							|| (!cacheNewMessage) && (mContent != null)) {
						msgs.set(i, mContent);
					}
				}

			}
		}

		if (msgs != null && lenth > 0) {
			for (int i = 0; i < lenth; i++) {
				MessageContent update = msgs.get(i);
				NeoLog.i("PushDebug", "overdateTime " + update.overDatetime
						+ " randomTime " + update.randomTime);
				if (update.overDatetime != 0
						&& update.overDatetime < System.currentTimeMillis()
								/ 1000) {
				} else if (update.showtime != 0
						&& update.showtime - System.currentTimeMillis() / 1000 >= 60) {
				} else {
					NeoLog.i("PushDebug", "立即推送  " + update.showtime);
					// Only entries with no random delay that are not already pushed are shown
					// here; the others are left in the cache.
					if (update.randomTime == 0 && (!update.isAlreadypush)) {
						showMessage(context, update,
								update.shouldUseSoundOrVibrate);
					}
				}
			}
		}

		// Runs even when the packet held no messages.
		NotifyToQueryData(context);

	}

	/**
	 * True only when the installed package declares cn.dradaria.neopush.sdk.PushMessageHandler as a
	 * service.
	 */
	public static boolean hassdk(Context context, String package_name) {
		boolean hassdk;
		PackageManager packageManager = context.getPackageManager();

		Intent intent = new Intent();
		NeoLog.i("PushDebug", "获取service");
		intent.setClassName(package_name,
				"cn.dradaria.neopush.sdk.PushMessageHandler");
		ResolveInfo resolvePackage = packageManager.resolveService(intent,
				PackageManager.GET_INTENT_FILTERS);
		if (resolvePackage != null) {
			hassdk = true;
			NeoLog.i("PushDebug", "service名" + resolvePackage.serviceInfo.name + "包名"
					+ resolvePackage.serviceInfo.packageName);
		} else {
			hassdk = false;
		}

		return hassdk;
	}

	/**
	 * Checks whether the target app is running and embeds the SDK; beginnotify then uses hasSdk to
	 * decide whether to post.
	 */
	private static void notifyMessage(final Context context,
			final boolean shouldUseSoundOrVibrate, final MessageContent publish) {

		getSdkVersion(context, publish.packageName, true,
				new getVersionListener() {

					@Override
					public void complete(boolean hasSdk) {
						beginnotify(context, shouldUseSoundOrVibrate, publish,
								hasSdk);
					}
				});

	};

	private static void passthroughMessage(final Context context,
			final MessageContent publish) {

		// checkRunning false makes hassdk true and skips the running check; the listener ignores
		// hasSdk and starts the push service with message_type 7 in every case.
		getSdkVersion(context, publish.packageName, false,
				new getVersionListener() {

					@Override
					public void complete(boolean hasSdk) {
						Intent intent = new Intent(
								"CLICK_SDK_APP_BROADCAST");
						ComponentName name = AppUtil
								.getPushServiceComponentName(context
										.getApplicationContext());
						intent.setComponent(name);
						intent.putExtra("message_id", publish.messageId);
						intent.putExtra("message_type", 7);
						intent.putExtra("package_name",
								publish.packageName);
						intent.putExtra("message_sub_type",
								publish.type);
						context.startService(intent);
					}
				});

	};

	/**
	 * Maps notifyType bits onto Notification.defaults: 2 to DEFAULT_SOUND (0x01), 4 to
	 * DEFAULT_VIBRATE (0x02) and 1 to DEFAULT_LIGHTS (0x04), each only when
	 * shouldUseSoundOrVibrate is true; e.g. notifyType 6 adds 0x03.
	 */
	private static void setNotificationType(
			boolean shouldUseSoundOrVibrate, Notification notification,
			MessageContent publish) {

		NeoLog.i("setNotificationType = " + publish.notifyType);
		int notifyType = publish.notifyType;
		if ((notifyType & 2) != 0
				&& shouldUseSoundOrVibrate) {
			notification.defaults |= 0x01;
			NeoLog.i("setNotificationType NOTIFY_TYPE_SOUND=" + notifyType);
			// sound
		}
		if ((notifyType & 4) != 0
				&& shouldUseSoundOrVibrate) {
			notification.defaults |= 0x02;
			NeoLog.i("setNotificationType NOTIFY_TYPE_VIBRATE=" + notifyType);
			// vibrate
		}
		if ((notifyType & 1) != 0
				&& shouldUseSoundOrVibrate) {
			notification.defaults |= 0x04;
			NeoLog.i("setNotificationType NOTIFY_TYPE_VIBRATE=" + notifyType);
			// light
		}
	}

	/**
	 * True when more than 60000 ms have passed since the last notification with the same actual
	 * id; e.g. a last notification 30 s ago gives 30000, so the new one stays silent.
	 */
	private static boolean shouldUseSoundOrVibrate(Context context,
			MessageContent publish) {
		int actualNotifyId = AppUtil.generateActualNotifyId(
				publish.packageName, publish.notifyId, publish.type);
		long lastNotifyTime = MessageDbHelper
				.getLastNotifyTime(context, actualNotifyId);
		NeoLog.i("shouldUseSoundOrVibrate lastNotifyTime=" + lastNotifyTime);
		long now = System.currentTimeMillis();
		return now - lastNotifyTime > 60000L;
	}

	/**
	 * Types other than the five notification types and PASS_THROUGH_MESSAGE are ignored.
	 */
	public static void showMessage(Context context, MessageContent publish,
			boolean shouldUseSoundOrVibrate) {
		switch (publish.type) {
		case PublishMsg.Publish.DEFAULT_NOTIFICATION_MESSAGE:
		case PublishMsg.Publish.NOTIFICATION_WEB_MESSAGE:
		case PublishMsg.Publish.NOTIFICATION_DOWNLOAD_MESSAGE:
		case PublishMsg.Publish.NOTIFICATION_LAUNCH_APP:
		case PublishMsg.Publish.NOTIFICATION_LAUNCH_ACTIVITY:
			notifyMessage(context, shouldUseSoundOrVibrate, publish);
			break;
		case PublishMsg.Publish.PASS_THROUGH_MESSAGE:
			passthroughMessage(context, publish);
			break;
		}

	}

	/**
	 * Dispatches exactly as showMessage does.
	 */
	public static void showMessageNotCache(Context context,
			MessageContent publish, boolean shouldUseSoundOrVibrate) {
		switch (publish.type) {
		case PublishMsg.Publish.DEFAULT_NOTIFICATION_MESSAGE:
		case PublishMsg.Publish.NOTIFICATION_WEB_MESSAGE:
		case PublishMsg.Publish.NOTIFICATION_DOWNLOAD_MESSAGE:
		case PublishMsg.Publish.NOTIFICATION_LAUNCH_APP:
		case PublishMsg.Publish.NOTIFICATION_LAUNCH_ACTIVITY:
			notifyMessage(context, shouldUseSoundOrVibrate, publish);
			break;
		case PublishMsg.Publish.PASS_THROUGH_MESSAGE:
			passthroughMessage(context, publish);
			break;
		}

	}
}
