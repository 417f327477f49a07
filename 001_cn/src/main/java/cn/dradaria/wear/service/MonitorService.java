/*
 * Shows a single notification listing apps with pending updates. Callers use startIfNeeded, which
 * starts the service only when messages are on, auto update is off and the stored last_repeat_time
 * has passed. onHandleIntent then pushes that time 48 hours ahead and builds the notification from
 * the package list in the intent. The custom RemoteViews layout holds up to eight app icons, an
 * update-all button and a tap target, and both open ManageActivity.
 */
package cn.dradaria.wear.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.notification.NotificationBuilderFactory;
import cn.dradaria.wear.ui.manage.ManageActivity;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 启动的Notification
 * 
 */

public class MonitorService extends IntentService {

    /**
     * Set in onCreate and used as the context for the notification PendingIntents.
     */
    private Context context;

    public MonitorService() {
        super("startNotification");
    }

    /**
     * Draws the drawable onto a bitmap at its intrinsic size, using ARGB_8888 unless the drawable
     * is opaque, then scales it to the ns_20_dp pixel size. A zero width or height is raised to 1
     * because a zero-sized bitmap cannot be created. Example: a 96x96 icon with a 60 px target
     * scales by 0.625 on each axis.
     */
    private Bitmap createIconBitmap(Drawable icon) {
        int w = icon.getIntrinsicWidth();
        int h = icon.getIntrinsicHeight();
        w = w == 0 ? 1 : w;
        h = h == 0 ? 1 : h;
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        int targetWidthAndHeight = AppContext.getResources().getDimensionPixelSize(
                R.dimen.ns_20_dp);
        Matrix matrix = new Matrix();
        matrix.postScale(targetWidthAndHeight / (float) w, targetWidthAndHeight / (float) h);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * Below Android O the group is set directly. From O on, it is stored under a custom key in the
     * extras bundle instead, and setExtras replaces any extras set before this call.
     */
    private void setNotificationGroup(Notification.Builder builder, String group) {
        if (builder == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setGroup(group);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("nubiaSort", group);
            builder.setExtras(bundle);
        }
    }

    /**
     * Starts the service only when receiving messages is on, auto update is off, and the stored
     * next-notify time has passed.
     */
    public static void startIfNeeded(Context context, ArrayList<String> pkgList) {
        if (shouldNotify() && isNotifyTimeReached(context)) {
            startService(context, pkgList);
        }
    }

    /**
     * Any exception from startService is printed, and no notification is shown for that call.
     */
    private static void startService(Context context, ArrayList<String> pkgList) {
        Intent intent = new Intent(context, MonitorService.class);
        intent.putStringArrayListExtra(MonitorService.intentStr, pkgList);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extra key for the package-name list passed from startService to onHandleIntent.
     */
    public final static String intentStr = "updateApp";

    /**
     * Returns early when CommonUtils.isListEmpty reports the list empty. The fixed id 4097 means
     * each call replaces the previous update notification instead of adding another.
     */
    private void showUpdateNotification(ArrayList<String> pkgList) {
        if (CommonUtils.isListEmpty(pkgList)) {
            NeoStoreLog.infoWithTag("MonitorService", "startNotification() pkgs empty");
            return;
        }
        int num = pkgList.size();
        NeoStoreLog.infoWithTag("MonitorService", "startNotification() pkgs.size:" + num);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = NotificationBuilderFactory.getInstance().createBuilder();
        setNotificationGroup(builder, "Notify");
        builder.setSortKey("Z0");
        builder.setSmallIcon(R.drawable.nubia_fit_logo);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_view);
        contentView.setTextViewText(R.id.item_tv,
                String.format(getResources().getString(R.string.notification_update), num));
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.notification_icon);
        contentView.setImageViewBitmap(R.id.item_iv, icon);
        // Cleared first so the icon row holds only the views added below.
        contentView.removeAllViews(R.id.linear_layout);
        // Text color is white below O and black on O and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            contentView.setTextColor(R.id.item_tv, getResources().getColor(R.color.color_white_100));
            contentView.setTextColor(R.id.all_update_tv,
                    getResources().getColor(R.color.color_white_100));
        } else {
            contentView.setTextColor(R.id.item_tv, getResources().getColor(R.color.color_black_100));
            contentView.setTextColor(R.id.all_update_tv,
                    getResources().getColor(R.color.color_black_100));
        }

        Intent allUpdateNotify = new Intent();
        allUpdateNotify.setClass(context, ManageActivity.class);
        allUpdateNotify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        allUpdateNotify.putExtra("monitor_service", true);
        allUpdateNotify.putExtra("is_update_all", true);
        // Request code 88 keeps this PendingIntent apart from the content intent below, since
        // PendingIntent matching ignores extras and both target ManageActivity.
        // FLAG_UPDATE_CURRENT refreshes the extras when it is reused.
        PendingIntent allUpdateKey = PendingIntent.getActivity(context, 88,
                allUpdateNotify, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.all_update_tv, allUpdateKey);

        for (int i = 0; i < num; i++) {
            // Indices 0 to 7 get an icon, so at most eight are shown. A package whose icon cannot
            // be loaded falls back to the app logo.
            if (i <= 7) {
                String pkgName = pkgList.get(i);
                RemoteViews views = new RemoteViews(getPackageName(),
                        R.layout.notification_view_item);
                try {
                    Drawable appIcon = this.getPackageManager().getApplicationIcon(pkgName);
                    views.setImageViewBitmap(R.id.item_iv_1,
                            createIconBitmap(appIcon));
                } catch (Exception ex) {
                    views.setImageViewResource(R.id.item_iv_1, R.drawable.nubia_fit_logo);
                    ex.printStackTrace();
                }
                contentView.addView(R.id.linear_layout, views);
            } else {
                break;
            }
        }

        // Nine or more packages also add the text item layout beside the eight icons.
        if (num > 8) {
            RemoteViews views = new RemoteViews(getPackageName(),
                    R.layout.notification_view_item_text);
            contentView.addView(R.id.linear_layout_tv, views);
        }

        Intent mNotificationIntent = new Intent(); // 设置点击的Notification中的Intent
        mNotificationIntent.setClass(context, ManageActivity.class);
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mNotificationIntent.putExtra("monitor_service", true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setContent(contentView);

        NotificationBuilderFactory.getInstance().initChannel(mNotificationManager);
        Notification notification = builder.build();
        mNotificationManager.notify(4097, notification);
    }

    /**
     * True only when receiving messages is enabled and auto update is off; with auto update on, no
     * update notification is started.
     */
    private static boolean shouldNotify() {
        boolean isReceiveMessage = ModelDelegate.getInstance().isReceiveMessage();
        boolean isAutoUpdate = ModelDelegate.getInstance().isAutoUpdate();
        NeoStoreLog.infoWithTag("MonitorService",
                "mIsNeedNotification: %s and !mIsAutoUpdate: %s",
                isReceiveMessage,
                !isAutoUpdate);
        return isReceiveMessage && !isAutoUpdate;
    }

    /**
     * Compares the stored next-notify time with now. The -1 default when nothing is stored makes
     * the first check pass. A stored time in the future, such as one set 48 hours ahead by
     * onHandleIntent, blocks the notification until then.
     */
    private static boolean isNotifyTimeReached(Context context) {
        long showNotificationTime = PreferenceUtils.getNotificationLong(context,
                "last_repeat_time",
                -1L);
        long currentTime = System.currentTimeMillis();
        NeoStoreLog.infoWithTag("MonitorService", "showNotificationTime=%s and currentTime=%s",
                showNotificationTime,
                currentTime);

        return (showNotificationTime - currentTime) <= 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ArrayList<String> pkgList = intent
                .getStringArrayListExtra(MonitorService.intentStr);
        // 172800000 ms is 48 hours. The next allowed time is written before building, so it
        // advances even when the list turns out to be empty.
        PreferenceUtils.putNotificationLong(MonitorService.this,
                "last_repeat_time",
                System.currentTimeMillis() + 172800000L);
        showUpdateNotification(pkgList);
    }
}
