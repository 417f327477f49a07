/*
 * Presenter for a settings page that writes each toggle straight to the SettingsStore from
 * ModelDelegate and reads the values back for display. The update-remind toggle also turns unread
 * badges on or off, and the recommend toggle registers or unregisters push. Other actions open the
 * about web page, feedback, auto-update settings or the thread-count dialog, and logout goes to
 * AccountManager. A request_check_logout event makes the view show its page end. refreshSettings
 * allows paging only for a verified account.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;
import android.content.Intent;

import cn.dradaria.neopush.sdk.NeoPushClient;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.wear.api2.ApiEndpoints;
import cn.dradaria.wear.db.UnreadBadgeManager;
import cn.dradaria.thememanager.ui.activity.HelpFeedbackActivity;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.SettingsStore;
import cn.dradaria.wear.ui.usercenter.AutoUpdateSettingActivity;
import cn.dradaria.wear.ui.usercenter.ThreadNumDialog;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.PagerView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SettingsPagePresenterBase extends BasePresenter {
	private SettingsStore settings = null;
	private PagerView view = null;

	public SettingsPagePresenterBase(PagerView settingsView) {
		view = settingsView;
		settings = ModelDelegate.getInstance();
	}

	/**
	 * Runs on the main thread for each logout event; view is set once in the constructor and never
	 * cleared here.
	 */
	@Subscriber(tag = "request_check_logout", mode = ThreadMode.MAIN)
	private void nubiaLogout(boolean isLogout) {
		NeoStoreLog.infoFormat("nubiaLogout:%s", isLogout);
		view.showPageEnd();
	}

	public void logout() {
		AccountManager.getInstance().logout();
	}

	public void openAbout(Context context) {
		Intent intent = new Intent();
		intent.putExtra("webview_title", context.getString(R.string.about));
		intent.putExtra("webview_load_url", ApiEndpoints.getAboutUrl());
		intent.setClass(context, WebViewActivity.class);
		context.startActivity(intent);

	}

	public void onDataSaverChanged(boolean enabled) {
		settings.setSaveTraffic(enabled);
	}

	public void openFeedback(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HelpFeedbackActivity.class);
		context.startActivity(intent);
	}

	public void onAutoDeleteChanged(boolean enabled) {
		settings.setDeleteApk(enabled);
	}

	public boolean isSaveDataEnabled() {
		return settings.isSaveTraffic();
	}

	public void showThreadCountDialog(Context context) {
		ThreadNumDialog dialog = new ThreadNumDialog(context);
		dialog.show();
	}

	public void onUpdateRemindChanged(boolean autoSync) {
		settings.setReceiveMessage(autoSync);
		// The stored flag and the badge state change together, so badges follow the reminder
		// setting.
		if (autoSync) {
			UnreadBadgeManager.getInstance().enableBadge();
		} else {
			UnreadBadgeManager.getInstance().disableBadge();
		}
	}

	public boolean isDeleteInstallPackageEnabled() {
		return settings.isDeleteApk();
	}

	public void openAutoUpdateSetting(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AutoUpdateSettingActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Stores the flag through setReceiveRecommend, then registers or unregisters push. When the
	 * account is verified, the user id is the push alias; otherwise the alias string resource is
	 * used. The topic list is always the same two topics.
	 */
	public void onRecommendRemindChanged(boolean enabled) {

		settings.setReceiveRecommend(enabled);
		if (enabled) {
			try {
				String alias = "";
				if (AccountManager.getInstance().isVerified()) {
					// The numeric user id is turned into a string to serve as the alias.
					alias = "" + AccountManager.getInstance().getUserId();
				} else {
					alias = AppContext.getResources().getString(R.string.alias);
				}
				List<String> topicList = new ArrayList<String>();
				topicList.add("topic1");
				topicList.add("topic2");
				NeoStoreLog.errorWithTagFormat("NeoSettingPresenter", "setContentRecommend, registerPush:%s,%s",
					ApiEndpoints.getAnalyticsAppId(), alias);
				NeoPushClient.registerPush(AppContext.getApplication(),
					ApiEndpoints.getAnalyticsAppId(),
					ApiEndpoints.getAnalyticsAppKey(),
					topicList, alias);
			} catch (Exception e) {
				// Any failure is only logged; the stored flag stays true, since it was written
				// before registering.
				NeoStoreLog.error("initMessageManager failed");
			}
		} else {
			NeoStoreLog.verboseFormat("NeoSettingPresenter", "setContentRecommend, unRegisterPush");
			// Disabling drops the push registration; the flag was already stored as false.
			NeoPushClient.unRegisterPush(AppContext.getApplication());
		}
	}

	public boolean isApplicationUpdateEnabled() {
		return settings.isReceiveMessage();
	}

	public boolean isContentRecommendEnabled() {
		return settings.isReceiveRecommend();
	}

	public void refreshSettings() {
		// Call again after login or logout so paging matches the account state.
		view.setPagingEnabled(AccountManager.getInstance().isVerified());
	}
}
