/*
 * Home-screen widget that shows one of three states in a single cached RemoteViews: current
 * downloads, a launcher campaign message, or a plain entry to the home screen. WidgetService
 * drives it by broadcasting "info_back" with a downloading flag, a task count and up to three icon
 * URLs, and onReceive picks the state from those extras. Taps become broadcasts to this provider
 * whose actions onReceive turns into activity launches, except the pause/continue button, which
 * goes straight to WidgetService. Enabling the widget starts that service so it loads the download
 * list. Disabling it stops the service and drops pending refreshes.
 */
package cn.dradaria.wear.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.AppDetailActivity;
import cn.dradaria.wear.R;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.data.FancyiconMessage;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.PushMessage;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.PushMessageHelper;
import cn.dradaria.wear.model.ResourceType;
import cn.dradaria.wear.ui.activity.CampaignDetailActivity;
import cn.dradaria.wear.ui.appoint.AppointDetailWebviewActivity;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.wear.ui.manage.ManageActivity;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.third.FancyIconUtil;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ForceTouchWidget extends AppWidgetProvider {

	/**
	 * Created lazily by updateWidget together with appWidgetManager, so every push targets all
	 * instances of this provider rather than single widget ids.
	 */
	private ComponentName componentName;
	private AppWidgetManager appWidgetManager;
	/**
	 * The launcher message from the last loadActivity call. showActivity and formatActivityTime
	 * read it, so they rely on loadActivity having just returned non-null.
	 */
	private FancyiconMessage activity;
	/**
	 * Built once by ensureRemoteViews and then changed in place by each show method before it is
	 * pushed.
	 */
	private RemoteViews remoteViews;

	/**
	 * Handler created without a looper, so it runs on the thread that built this provider. It
	 * re-pushes the current views when an icon bitmap finishes loading.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Matches the message sent from onLoadingComplete in showDownloading. Any other value
			// is ignored.
			if (msg.what == 16) {
				updateWidget();
			}
		}
	};

	/**
	 * Maps a view id to the PendingIntent fired when that view is tapped. Download, activity and
	 * download-complete ids broadcast back to this provider with their own action. btn_all_update
	 * targets WidgetService with "click_button". Any other id gets a broadcast with no action.
	 * Every call uses request code 0, so the intents differ only by action and target class, and
	 * that keeps the PendingIntents distinct.
	 */
	private PendingIntent buildPendingIntent(Context context, int id) {
		Intent pendingIntent = new Intent();
		pendingIntent.setClass(context, ForceTouchWidget.class);
		String action = null;
		// Fallback with no action, returned for unknown ids and when building the service intent
		// fails.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0,
				pendingIntent, 0);
		if (id == R.id.bottom_download) {
			action = "click_download";
		} else if (id == R.id.bottom_activity) {
			action = "click_activity";
		} else if (id == R.id.btn_all_update) {
			try {
				// Reuses the same Intent and switches its target class, so this tap reaches
				// WidgetService.onStartCommand instead of onReceive.
				pendingIntent.setClass(context, WidgetService.class);
				pendingIntent.setAction("click_button");
				return PendingIntent.getService(context, 0, pendingIntent, 0);
			} catch (Exception e) {
				e.printStackTrace();
				return pending;
			}
		} else if (id == R.id.bottom_download_complete) {
			action = "click_download_complete";
		} else {
			return pending;
		}

		// For example, bottom_download becomes a broadcast with action "click_download", which
		// onReceive turns into a ManageActivity launch.
		pendingIntent.setAction(action);
		pending = PendingIntent.getBroadcast(context, 0, pendingIntent, 0);
		return pending;
	}

	/**
	 * Draws the drawable at its intrinsic size, then scales it to a square of the ns_16_dp
	 * dimension. For example, a 192x192 icon with a 48 px dimension gets sx = sy = 0.25 and yields
	 * a 48x48 bitmap.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// createBitmap rejects zero sizes, so a drawable with no intrinsic size is drawn into a
		// 1x1 bitmap.
		if (width == 0)
			width = 1;
		if (height == 0)
			height = 1;
		Bitmap bitmap = Bitmap.createBitmap(
				width,
				height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);

		int sizeResourceResId = AppContext.getResources()
				.getDimensionPixelSize(R.dimen.ns_16_dp);
		Matrix matrix = new Matrix();
		float sx = ((float) sizeResourceResId) / width;
		float sy = ((float) sizeResourceResId) / height;
		matrix.postScale(sx, sy);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * Re-queries the launcher message each time, stores it in the activity field and returns it.
	 * Callers test the return value and then read the field.
	 */
	private FancyiconMessage loadActivity() {
		activity = PushMessageHelper.queryLauncherMessage();
		return activity;
	}

	/**
	 * Fetches the resource behind a launcher message and opens the matching screen from the
	 * application context. An id of -1 stops here without a request. The bean type picks the
	 * target: topic, app detail, web link, campaign or appointment. A null payload, or an app
	 * entry without a resource, opens nothing. Errors are only logged.
	 */
	private void openActivityDetail(int id, int type) {
		NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-toActivityDetail-id:" + id);
		if (id == -1) {
			return;
		}
		AppStoreModel.getInstance().requestResource(id, type, "", "",new ApiCallback() {
			@Override
			public void onSuccess(Object result, String diskCache) {
				NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-toActivityDetail-onSuccess");
				if (result != null) {
					PushMessage bean = (PushMessage) result;
					NeoStoreLog
							.debugWithTag("ForceTouchWidget", "widget-toActivityDetail-onSuccess-bean:" + bean);
					Intent intent = new Intent();
					ResourceType resourceType = ResourceType.valueOf(bean.getType());
					Object data = bean.getData();
					if (data == null) {
						return;
					}
					switch (resourceType) {
					case TOPIC:
						TopicBean topic = (TopicBean) data;
						intent = CommonRouteActivityUtils.createTopicIntent(
								AppContext.getApplication(), topic, new Hook());
						// Marks the launch as coming from a message, for the target screens to
						// read.
						intent.putExtra("message_open", true);
						break;
					case APP_INFO:
						AppInfoBean resource = (AppInfoBean) data;
						if (resource.getResource() == null) {
							return;
						}
						NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-toActivityDetail-get resource:" + resource.getName()
								+ "," + resource.getPackageName());
						intent.setClass(AppContext.getApplication(),
								AppDetailActivity.class);
						intent.putExtra("app_detail", resource);
						intent.putExtra("message_open", true);
						String type = ExhibitionType.PUSH.name();
						Hook hook = new Hook(type);
						// With a message titled "Sale", the hook detail becomes "PUSH|messageTitle
						// Sale".
						hook.setDetail(TextUtils.concat(type, "|messageTitle " + bean.getTitle()).toString());
						intent.putExtra("hook", hook);
						break;
					case LINK:
						// For links the payload itself is the URL string, so it is cast rather
						// than unwrapped.
						String url = (String) bean.getData();
						intent.setClass(AppContext.getApplication(),
								WebViewActivity.class);
						intent.putExtra("webview_load_url", url);
						intent.putExtra("message_open", true);
						break;
					case ACTIVITY:
						CampaignBean mCampaign = (CampaignBean) data;
						intent.setClass(AppContext.getApplication(),
								CampaignDetailActivity.class);
						intent.putExtra("webview_load_url",
								mCampaign.getUrl());
						intent.putExtra("bean", mCampaign);
						break;
					case APPOINT:
						AppointItem appoint = (AppointItem)data;
						intent.setClass(AppContext.getApplication(),
								AppointDetailWebviewActivity.class);
						intent.putExtra("webview_title",AppContext.getApplication().getString(R.string.appoint_detail));
						intent.putExtra("webview_load_url",
								appoint.getAppoint().getUrl());
						// The bottom bar is shown only when the appointment status equals 2.
						intent.putExtra("is_show_bottom", appoint.getAppoint()
								.getStatus() == 2);
						// The app info extra is only added when the appointment has a child entry.
						if(appoint.getChild()!=null){
							intent.putExtra("appinfo_bean", appoint.getChild().getAppInfo());
						}
						break;
					default:
						break;
					}
					// Required because the launch comes from the application context and not from
					// an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
					    // This runs before the launch, so it still happens when startActivity
					    // throws ActivityNotFoundException, which is only logged.
					    PushMessageHelper.onNeoStoreOpened();
						AppContext.getApplication().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(AppException exception, String diskCache) {
				NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-toActivityDetail-onError-exception:" + exception);
			}
		});
	}

	/**
	 * Switches the widget to the download state. Tapping the top area opens the download manager.
	 * The title shows the count as "downloading" or "waiting", and the button reads pause or
	 * continue. Both icon rows are cleared before refilling, so repeated calls don't stack icons.
	 * Each icon item is added at once, and its bitmap is filled in when the asynchronous load
	 * completes.
	 */
	private void showDownloading(boolean hasDownloadingTask, int size,
			ArrayList<String> iconUrls) {
		NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-showDownload-hasDownloadingTask:"
				+ hasDownloadingTask);
		ensureRemoteViews();
		remoteViews.setOnClickPendingIntent(R.id.top,
				buildPendingIntent(AppContext.getApplication(),
						R.id.bottom_download));
		// size fills the format argument of both strings, so a count of 4 renders the chosen title
		// with 4 in it.
		String title = String.format(AppContext.getResources().getString(
				R.string.widget_downloading), size);
		String waitingTitle = String.format(AppContext.getResources().getString(
				R.string.widget_download_wait), size);
		remoteViews.setTextViewText(R.id.title_top, hasDownloadingTask ? title
				: waitingTitle);
		remoteViews
				.setTextViewText(
						R.id.btn_all_update,
						hasDownloadingTask ? AppContext.getResources()
								.getString(R.string.all_pause) : AppContext
								.getResources()
								.getString(R.string.widget_continue));
		remoteViews.removeAllViews(R.id.linear_layout_icon);
		remoteViews.removeAllViews(R.id.linear_layout_icon_more);
		remoteViews.setViewVisibility(R.id.bottom_download, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.bottom_activity, View.GONE);
		remoteViews.setViewVisibility(R.id.bottom_download_complete, View.GONE);
		ImageLoaderManager.getInstance().resume();
		if (iconUrls != null) {
			for (int i = 0; i < iconUrls.size(); i++) {
				final String url = iconUrls.get(i);
				final RemoteViews iconView = new RemoteViews(AppContext.getApplication()
						.getPackageName(), R.layout.widget_icon_item);
				// Loading is asynchronous. Failures and cancellations are only logged, so those
				// items keep no loaded bitmap.
				ImageLoaderManager.getInstance().loadImage(url,
						CommonUtils.createImageOptions(R.drawable.ns_default_img), new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String url, View view) {
								NeoStoreLog.debugWithTag("ForceTouchWidget", "onLoadingStarted-url:" + url);
							}

							@Override
							public void onLoadingFailed(String url, View view, FailReason failReason) {
								NeoStoreLog.debugWithTag("ForceTouchWidget", "onLoadingFailed");
							}

							@Override
							public void onLoadingComplete(String url, View view,
									Bitmap loadedImage) {
								NeoStoreLog.debugWithTag("ForceTouchWidget", "onLoadingComplete");
								iconView.setImageViewBitmap(R.id.item_icon, loadedImage);
								// Dropping queued messages first folds several quick completions
								// into a single re-push.
								refreshHandler.removeCallbacksAndMessages(null);
								refreshHandler.sendEmptyMessage(16);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								NeoStoreLog.debugWithTag("ForceTouchWidget", "onLoadingCancelled");
							}
						});
				remoteViews.addView(R.id.linear_layout_icon, iconView);
			}
			// The service sends at most three icon URLs, so a "more" item marks further tasks. For
			// example, size 5 shows three icons plus the marker, while size 3 shows three icons
			// alone.
			if (size > 3) {
				RemoteViews moreView = new RemoteViews(AppContext.getApplication()
						.getPackageName(), R.layout.widget_icon_item_more);
				remoteViews.addView(R.id.linear_layout_icon_more, moreView);
			}

		}
		// Pushes the text and visibility changes now. The icons show up later through the handler.
		updateWidget();
	}

	/**
	 * Pushes remoteViews to every instance of this provider, creating the component name and
	 * manager on first use.
	 */
	private void updateWidget() {
		if (appWidgetManager == null) {
			componentName = new ComponentName(AppContext.getApplication(),
					ForceTouchWidget.class);
			appWidgetManager = AppWidgetManager.getInstance(AppContext
					.getApplication());
		}
		appWidgetManager.updateAppWidget(componentName, remoteViews);

	}

	/**
	 * Builds the layout once: the app icon, then click targets for the three bottom bars and the
	 * pause/continue button. Later calls keep these and only override the top area's click and the
	 * texts and visibility.
	 */
	private void ensureRemoteViews() {
		NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-getRemoteViews-mRemoteViews:"
				+ remoteViews);
		if (remoteViews == null) {
			remoteViews = new RemoteViews(AppContext.getApplication()
					.getPackageName(), R.layout.initial_widget_layout);
			remoteViews.setImageViewBitmap(R.id.app_icon, loadAppIcon());
			remoteViews.setOnClickPendingIntent(R.id.bottom_activity,
					buildPendingIntent(AppContext.getApplication(),
							R.id.bottom_activity));
			remoteViews.setOnClickPendingIntent(R.id.bottom_download,
					buildPendingIntent(AppContext.getApplication(),
							R.id.bottom_download));
			remoteViews.setOnClickPendingIntent(R.id.btn_all_update,
					buildPendingIntent(AppContext.getApplication(),
							R.id.btn_all_update));
			remoteViews.setOnClickPendingIntent(R.id.bottom_download_complete,
					buildPendingIntent(AppContext.getApplication(),
							R.id.bottom_download_complete));
		}

	}

	/**
	 * Looks up the named package's launcher icon and scales it. If the package is not found, it
	 * logs and returns null, and that null is what gets set as the image.
	 */
	private Bitmap loadAppIcon() {
		try {
			PackageManager pm = AppContext.getApplication().getPackageManager();
			Drawable icon = pm
					.getApplicationIcon("cn.dradaria.wear");
			return drawableToBitmap(icon);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Switches to the campaign state: the fixed title, the message title, its time range, and only
	 * the activity bar visible. Tapping the top area opens the message detail. Without a loaded
	 * message, it just hides the activity bar.
	 */
	private void showActivity() {
		NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-showActivity");
		if (activity != null) {
			ensureRemoteViews();
			remoteViews.setOnClickPendingIntent(R.id.top, buildPendingIntent(
					AppContext.getApplication(), R.id.bottom_activity));
			remoteViews
					.setTextViewText(R.id.title_top, AppContext.getResources()
							.getString(R.string.widget_activity_title));
			remoteViews.setTextViewText(R.id.title_activity, activity.getTitle());
			remoteViews.setTextViewText(R.id.time_activity,
					formatActivityTime());
			remoteViews.setViewVisibility(R.id.bottom_download, View.GONE);
			remoteViews.setViewVisibility(R.id.bottom_download_complete,
					View.GONE);
			remoteViews.setViewVisibility(R.id.bottom_activity, View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.bottom_activity, View.GONE);
		}
		updateWidget();
	}

	/**
	 * Builds "<begin label><start> — <end>" from the formatted dates of the loaded message.
	 */
	private String formatActivityTime() {
		return String.valueOf(TextUtils.concat(AppContext.getResources()
				.getString(R.string.widget_begin_time),
				CommonUtils.formatDate(activity.getStartTime()),
				" — ",
				CommonUtils.formatDate(activity.getEndTime())));
	}

	/**
	 * Fallback state with no downloads and no message: the app name as title and only the bar that
	 * opens the home screen. Tapping the top area opens it too.
	 */
	private void showEmpty() {
		NeoStoreLog.debugWithTag("ForceTouchWidget",
				"widget-onReceive-没有活动也没有下载数据！");
		ensureRemoteViews();
		remoteViews.setOnClickPendingIntent(R.id.top, buildPendingIntent(
				AppContext.getApplication(), R.id.bottom_download_complete));
		remoteViews.setTextViewText(R.id.title_top, AppContext.getResources()
				.getString(R.string.app_name));
		remoteViews.setViewVisibility(R.id.bottom_download, View.GONE);
		remoteViews.setViewVisibility(R.id.bottom_activity, View.GONE);
		remoteViews.setViewVisibility(R.id.bottom_download_complete,
				View.VISIBLE);
		updateWidget();

	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
		NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-onAppWidgetOptionsChanged");
	}

	/**
	 * Only logs. Widget state is not tied to particular widget ids.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-onDeleted");
	}

	/**
	 * Called when the last instance is removed. It drops pending re-pushes and stops
	 * WidgetService, and exceptions from stopping the service are only logged.
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-onDisabled");
		refreshHandler.removeCallbacksAndMessages(null);
		try {
			Intent intent = new Intent(context, WidgetService.class);
			intent.setAction("exit_service");
			context.stopService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the first instance is placed. It starts WidgetService with "load_db_downloading"
	 * so it queries downloads, and the resulting "info_back" broadcast fills the widget.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-onEnabled");
		try {
			Intent intent = new Intent(context, WidgetService.class);
			intent.setAction("load_db_downloading");
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles this widget's own actions. The final super call then lets AppWidgetProvider route
	 * the standard widget broadcasts to onUpdate, onEnabled, onDisabled and the other callbacks.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-onReceive-intent.getAction():"
					+ intent.getAction());
			if ("click_download".equals(intent.getAction())) {
				Intent toDownload = new Intent();
				// Opens the download manager on its first tab.
				toDownload.putExtra("tab", 0);
				toDownload.setClass(AppContext.getApplication(),
						ManageActivity.class);
				toDownload.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppContext.getApplication().startActivity(toDownload);
			} else if ("click_activity".equals(intent.getAction())) {
				// Re-queries the message at tap time rather than trusting the cached field, so a
				// message that has since gone opens nothing.
				if (loadActivity() != null) {
					openActivityDetail(activity.getId(), activity.getType());
				}
			} else if ("click_download_complete".equals(intent.getAction())) {
				Intent toHome = new Intent();
				toHome.setClass(AppContext.getApplication(), HomeActivity.class);
				toHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppContext.getApplication().startActivity(toHome);
			} else if ("info_back".equals(intent.getAction())) {
				// Extras come from WidgetService.sendDownloadInfo. The icon list is absent when
				// the count is 0, so iconUrls is null then. A missing count reads as -1.
				ArrayList<String> iconUrls = (ArrayList<String>) intent
						.getSerializableExtra("data_icon_url");
				boolean hasDownloadingTask = intent.getBooleanExtra(
						"hasDownloadingTask", false);
				int size = intent.getIntExtra("size", -1);
				// Priority: active downloads first, then a campaign message, then waiting
				// downloads, then the empty state. For example, no active task, no message and
				// size 2 shows the waiting view with two icons.
				if (hasDownloadingTask) {
					showDownloading(true, size, iconUrls);
				} else {
					if (loadActivity() != null) {
						showActivity();
					} else if (size > 0){
						showDownloading(false, size, iconUrls);
					}else{
						showEmpty();
					}
				}
				// Only a positive task count counts as something to show. The -1 default counts as
				// nothing.
				boolean showWidget = size > 0;
				NeoStoreLog.debugWithTag("ForceTouchWidget", "hasDownloadingTask:"
						+ hasDownloadingTask + ",size:" + size
						+ ",showWidget:" + showWidget);
				FancyIconUtil.notifyBgRunning(context, !hasDownloadingTask,
						showWidget);
			}
		}
		super.onReceive(context, intent);
	}

	/**
	 * Only logs. Content comes from the "info_back" broadcasts, not from periodic updates.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		NeoStoreLog.debugWithTag("ForceTouchWidget", "widget-onUpdate");
	}

}
