/*
 * Builds and posts the app's notifications through one system NotificationManager, which is shared
 * with NotificationBuilderFactory when the singleton is created. Each show method gets a builder
 * from the factory, applies the common time, title and icon, assigns a group and sort key, then
 * posts. showDownloadSuccessNotification and showNotification post with the package name as tag,
 * while the other show methods post untagged. cancelNotification removes only tagged ones and
 * cancelNotificationById only untagged ones, so each must be paired with the matching show method.
 */
package cn.dradaria.thememanager.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;
import cn.dradaria.thememanager.ui.activity.PayThemeDetailActivity;
import cn.dradaria.wear.R;
import cn.dradaria.wear.notification.NotificationBuilderFactory;

public class NotificationHelper {

	private static NotificationHelper instance; // lazy singleton

	private NotificationManager notificationManager;

	/**
	 * Hands the manager to NotificationBuilderFactory before any builder is requested from it.
	 */
	private NotificationHelper() {
		notificationManager = (NotificationManager) ThemeApplication.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationBuilderFactory.getInstance()
				.setNotificationManager(notificationManager);
	}

	public static NotificationHelper getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (NotificationHelper.class) {
			if (instance == null) {
				instance = new NotificationHelper();
			}
		}

		return instance;
	}

	private void applyBaseStyle(Notification.Builder builder) {
		if (builder == null) {
			return;
		}
		// Callers may later replace the title and icon set here, as showNotification does.
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(ThemeApplication.getApplication().getResources().getString(R.string.theme_store));
		builder.setSmallIcon(R.drawable.nubia_fit_logo);
	}

	private void applyGroup(Notification.Builder builder, String group) {
		if (builder == null) {
			return;
		}
		// Below Android O the group goes through setGroup; from O on it is stored only in the
		// extras, under the key nubiaSort.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			builder.setGroup(group);
		} else {

			Bundle bundle = new Bundle();
			bundle.putString("nubiaSort", group);
			builder.setExtras(bundle);
		}
	}

	public void cancelNotification(int id) {
		ThemeLog.debug("NotificationManagerHelper", "cancel id = " + id);
		notificationManager.cancel(ThemeApplication.getApplication().getPackageName(), id);
	}

    public void showProgressNotification(int id, int progress, String title,
			PendingIntent deleteIntent, int importance) {
		Notification.Builder builder = NotificationBuilderFactory
				.getInstance().createBuilder();

		applyBaseStyle(builder);
		builder.setOngoing(true);
		// Progress is out of 100, so 45 shows a bar near half full and "45%" as content info.
		builder.setProgress(100, progress, false);
		builder.setContentInfo(String.valueOf(progress) + "%");
		applyGroup(builder, "Transmitting");
		// Only these two priority values set a sort key; any other value leaves it unset.
		switch (importance) {
		case Notification.PRIORITY_DEFAULT:
			builder.setSortKey("10");
			break;
		case Notification.PRIORITY_MAX:
			builder.setSortKey("15");
			break;
		}
		builder.setAutoCancel(false);
		builder.setContentText(title);
		builder.setContentIntent(deleteIntent);
		notificationManager.notify(id, builder.build());
	}

    public void showTrialNotification(int id, ThemeDetailIntentData trialTheme) {

		Notification.Builder builder = NotificationBuilderFactory
				.getInstance().createBuilder();

		applyBaseStyle(builder);

		// Ongoing, so the user cannot swipe the trial notice away; only a cancel call removes it.
		builder.setOngoing(true);

		applyGroup(builder, "Running");
		builder.setSortKey("b0");
		String content = ThemeApplication.getApplication()
				.getResources().getString(R.string.theme_on_trial, trialTheme.getThemeName());

		builder.setContentText(content);

		Intent intent = new Intent(ThemeApplication.getApplication(),
				PayThemeDetailActivity.class);
		intent.putExtra("data", trialTheme);
		// The notification id doubles as the request code, so trials with distinct ids get
		// distinct intents. FLAG_UPDATE_CURRENT swaps in the new extras when an intent with the
		// same id already exists.
		PendingIntent delIntent = PendingIntent
				.getActivity(ThemeApplication.getApplication(), id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(delIntent);

		notificationManager.notify(id, builder.build());
	}

	public void showDownloadingNotification(int percent, String title,
			PendingIntent deleteIntent) {
		ThemeLog.debug("NotificationManagerHelper", "showDownloadingNotification");

		Notification.Builder builder = NotificationBuilderFactory
				.getInstance().createBuilder();

		applyBaseStyle(builder);
		builder.setOngoing(true);
		builder.setProgress(100, percent, false);
		builder.setContentInfo(String.valueOf(percent) + "%");
		applyGroup(builder, "Transmitting");
		builder.setSortKey("10");
		builder.setAutoCancel(false);
		builder.setContentText(title);
		builder.setContentIntent(deleteIntent);
		// Always posts under id 2, so each call replaces the previous downloading notification.
		notificationManager.notify(2, builder.build());
	}

	public void showDownloadSuccessNotification(int id, String content,
			PendingIntent deleteIntent, PendingIntent contentIntent, Bundle bundle) {
		ThemeLog.debug("NotificationManagerHelper", "showDownloadSuccessNotification");

		Notification.Builder builder = NotificationBuilderFactory
				.getInstance().createBuilder();
		applyBaseStyle(builder);
		builder.setOngoing(false);
		applyGroup(builder, "Notify");
		builder.setSortKey("z0");
		// Auto-cancel lets a tap dismiss the notification, and the delete intent fires when the
		// user swipes it away.
		builder.setAutoCancel(true);
		builder.setContentText(content);
		builder.setDeleteIntent(deleteIntent);
		builder.setContentIntent(contentIntent);
		if (bundle != null) {
			builder.setExtras(bundle);
		}
		notificationManager.notify(ThemeApplication.getApplication().getPackageName(), id, builder.build());
	}

	public void showNotification(int id, String title, String content,
			PendingIntent contentIntent) {

		Notification.Builder builder = NotificationBuilderFactory
				.getInstance().createBuilder();

		applyBaseStyle(builder);

		builder.setAutoCancel(true);
		builder.setOngoing(false);

		builder.setSmallIcon(R.drawable.nubia_fit_logo);
		applyGroup(builder, "Notify");
		builder.setSortKey("z0");
		builder.setContentIntent(contentIntent);

		// Overrides the app-name title from applyBaseStyle with the caller's title.
		builder.setContentTitle(title);
		builder.setContentText(content);

		notificationManager.notify(ThemeApplication.getApplication().getPackageName(), id, builder.build());
	}

	public void cancelNotificationById(int id) {
		ThemeLog.debug("NotificationManagerHelper", "cancel id = " + id);
		notificationManager.cancel(id);
	}

}
