/*
 * Home-screen widget provider that shows the push message stored in preferences. On update it
 * parses that message. If parsing yields null, it hands off to LauncherBannerHelper; otherwise it
 * fills a cached RemoteViews with the push's target URL, title and content. Tapping the widget
 * sends an "open_activity" broadcast back to this provider, and onReceive then passes the saved
 * push id, title and message to PushUtil.
 */
package cn.dradaria.thememanager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.push.PushData;
import cn.dradaria.thememanager.push.PushUtil;
import cn.dradaria.thememanager.util.BitmapUtils;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.R;

public class ForceTouchWidget extends AppWidgetProvider {

    /**
     * Built once per provider instance by initRemoteViews and then reused, so the icon and the
     * click intent are set only on first use, while the texts are rewritten on every showWidget
     * call.
     */
    private RemoteViews remoteViews;

    public ForceTouchWidget() {
        ThemeLog.debug("ForceTouchWidget", "ForceTouchWidget init:");
    }

    /**
     * An explicit broadcast to this class with action "open_activity", which onReceive matches, so
     * the two strings must stay equal. With request code 0 and no flags, repeated calls yield the
     * same PendingIntent.
     */
    private PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ForceTouchWidget.class);
        intent.setAction("open_activity");
        PendingIntent everyPendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        return everyPendingIntent;
    }

    private void initRemoteViews() {
        ThemeLog.debug("ForceTouchWidget", "widget-getRemoteViews-mWidgetLayout:"
                + remoteViews);
        // The null check makes the layout, the app icon and the click handler a one-time setup for
        // this instance.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(ThemeApplication.getApplication().getPackageName(), R.layout.theme_initial_widget_layout);
            remoteViews.setImageViewBitmap(R.id.app_icon, this.getAppIcon());
            remoteViews.setOnClickPendingIntent(R.id.widget_layout,
                    this.getPendingIntent(ThemeApplication.getApplication()));
        }
    }

    private void showWidget(AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String pushData = ThemePreferences.getInstance().getPushMessage();
        ThemeLog.debug("ForceTouchWidget", "showWidget pushData:" + pushData);
        PushData pushObj = PushUtil.parsePushInfo(pushData);
        // When the result is null, the widget views are left untouched; updateWidgetState then
        // hides the launcher widget if the saved message is empty, and otherwise checks the
        // launcher version.
        if (pushObj == null) {
            LauncherBannerHelper.updateWidgetState();
            return;
        }
        initRemoteViews();
        // The title_top view receives the push's target URL, not its title.
        remoteViews.setTextViewText(R.id.title_top, pushObj.getTargetUrl());
        // A parsed push exists, so the title and description are shown and the no-data placeholder
        // is hidden.
        remoteViews.setViewVisibility(R.id.widget_title, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_description, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_no_data, View.GONE);
        remoteViews.setTextViewText(R.id.widget_title, pushObj.getTitle());
        remoteViews.setTextViewText(R.id.widget_description, pushObj.getContent());
        // The same RemoteViews is applied to every id in appWidgetIds.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * Returns null when the package manager cannot find this app's own package; the stack trace is
     * printed, and the icon view then gets a null bitmap.
     */
    private Bitmap getAppIcon() {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.drawableToBitmap(ThemeApplication.getApplication().getPackageManager()
                    .getApplicationIcon(ThemeApplication.getApplication().getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
                newOptions);
        ThemeLog.debug("ForceTouchWidget", "widget-onAppWidgetOptionsChanged");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        ThemeLog.debug("ForceTouchWidget", "widget-onDeleted");

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        ThemeLog.debug("ForceTouchWidget", "widget-onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        ThemeLog.debug("ForceTouchWidget", "widget-onEnabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ThemeLog.debug("ForceTouchWidget", "widget-onReceive:" + intent);
        if (intent != null) {
            String action = intent.getAction();
            ThemeLog.debug("ForceTouchWidget", "widget-onReceive-intent.getAction():" + action);
            // Only the widget's own click action opens the saved push; any other action falls
            // through to super.
            if ("open_activity".equals(action)) {
                PushUtil.openWidgetPush(ThemePreferences.getInstance().getPushId(),
                        ThemePreferences.getInstance().getPushTitle(),
                        ThemePreferences.getInstance().getPushMessage());
            }
        }
        // Super is called afterwards so that AppWidgetProvider still dispatches the standard
        // widget broadcasts to onUpdate and the other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        ThemeLog.debug("ForceTouchWidget", "onUpdate:");
        this.showWidget(appWidgetManager, appWidgetIds);
    }

}
