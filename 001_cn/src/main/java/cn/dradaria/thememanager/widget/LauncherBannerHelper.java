/*
 * Talks to the launcher's content provider at the unreadMark URI to show or hide this app's
 * launcher widget and to start or end an animated icon effect for a push. Each request bundles
 * this app's package name and the MainActivity class name, then runs ContentResolver.call on a new
 * background-priority thread, printing any exception. Opening and closing act only when the
 * launcher version code from CommonUtil is above 25. Opening saves the push to preferences;
 * closing cancels its notification and clears the saved push.
 */
package cn.dradaria.thememanager.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.push.PushData;
import cn.dradaria.thememanager.push.PushUtil;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.NotificationHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.ui.activity.MainActivity;

public class LauncherBannerHelper {
    /**
     * Shares the widget's log tag, so messages from both classes can be filtered together.
     */
    private static final String TAG = "ForceTouchWidget";
    private static final Uri unreadMarkUri = Uri.parse("content://cn.dradaria.launcher.unreadMark");


    /**
     * With no saved message, it hides the widget and ends the icon effect using empty text and
     * time 0; otherwise updateLauncherBanner acts only for launchers at version 25 or lower.
     */
    public static void updateWidgetState() {
        //桌面widget显示隐藏控制
        if (TextUtils.isEmpty(ThemePreferences.getInstance().getPushMessage())) {
            callShowWidget(ThemeApplication.getApplication(), false);
            //设置桌面icon结束效果
            callFancyIcon(ThemeApplication.getApplication(), true, "", 0);
        } else {
            updateLauncherBanner(ThemeApplication.getApplication());
        }
    }

    public static void openLauncherBanner(long id, String title, String message) {
        int launcherVersionCode = CommonUtil.getAppVersionCode(ThemeApplication.getApplication(), "cn.dradaria.launcher");
        String msg = "";
        // Version 25 or lower skips everything, including saving the push, so nothing is stored
        // for later widget updates.
        if (launcherVersionCode <= 25) {
            msg = "launcherVersionCode = " + launcherVersionCode + " is not notifyLauncherBanner";
        } else {
            callShowWidget(ThemeApplication.getApplication(), true);
            // Saved so that ForceTouchWidget and closeLauncherBanner can later read the same id,
            // title and message from preferences.
            ThemePreferences.getInstance().savePushInfo(id, title, message);
            //设置桌面icon亮起效果
            PushData pushObj = PushUtil.parsePushInfo(message);
            // The icon effect starts only when the message parses, while the show-widget call
            // above is made either way.
            if (pushObj != null) {
                callFancyIcon(ThemeApplication.getApplication(), false, pushObj.getIconUrl(), pushObj.getTimestamp());
            }
            msg = "openLauncherBanner";
        }
        ThemeLog.debug(TAG, msg);
    }

    private static void updateLauncherBanner(Context context) {
        int launcherVersionCode = CommonUtil.getAppVersionCode(context, "cn.dradaria.launcher");
        ThemeLog.debug(TAG, "launcherVersionCode: " + launcherVersionCode);
        // Only launchers at version 25 or lower get an explicit hide here; newer ones are left
        // unchanged.
        if (launcherVersionCode <= 25) {
            callShowWidgetUI50(context, false);
        }
    }

    private static void callShowWidget(Context context, boolean canShow) {
        ThemeLog.debug(TAG, "showWidget: " + canShow);
        Bundle b = new Bundle();
        b.putString("packageName", "cn.dradaria.thememanager");
        b.putString("className", MainActivity.class.getName());
        b.putBoolean("showWidget", canShow);
        // Each call starts its own thread rather than using BackgroundExecutor; the Runnable reads
        // the captured, effectively final context, flag and bundle.
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ThemeLog.debug(TAG, "start to call showWidget:" + canShow);
                    // Failures from ContentResolver.call, such as an unknown provider, are only
                    // printed and never reach the caller.
                    context.getContentResolver().call(unreadMarkUri, "showWidget", null, b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void callFancyIcon(Context context, boolean end, String msg, long endTime) {
        Bundle b = new Bundle();
        b.putString("packageName", "cn.dradaria.thememanager");
        b.putString("className", MainActivity.class.getName());
        b.putString("flagMsg", msg);
        b.putLong("time", endTime);
        // The end key is added only when end is true, so a start request carries no end key at
        // all.
        if (end) {
            b.putBoolean("end", end);
        }
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ThemeLog.debug(TAG, "start to call makeIconNewActivity isEnd:" + end +
                            ",msg:" + msg + ",endTime:" + endTime);
                    // Calls provider method "fancyIcon" with arg "anim_new_activity", passing the
                    // icon URL or empty text plus the timestamp.
                    context.getContentResolver().call(unreadMarkUri, "fancyIcon", "anim_new_activity", b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void closeLauncherBanner() {
        int launcherVersionCode = CommonUtil.getAppVersionCode(ThemeApplication.getApplication(), "cn.dradaria.launcher");
        String msg = "";
        // Uses the same gate as openLauncherBanner. Above version 25, it hides the widget, ends
        // the icon effect if the message parses, cancels the notification whose id PushUtil
        // derives from the message, and then clears the saved push.
        if (launcherVersionCode <= 25) {
            msg = "launcherVersionCode = " + launcherVersionCode + " is not closeLauncherBanner";
        } else {
            callShowWidget(ThemeApplication.getApplication(), false);
            //设置icon结束效果
            String pushData = ThemePreferences.getInstance().getPushMessage();
            PushData pushObj = PushUtil.parsePushInfo(pushData);
            if (pushObj != null) {
                callFancyIcon(ThemeApplication.getApplication(), true, pushObj.getIconUrl(), pushObj.getTimestamp());
            }
            //删除通知栏通知
            NotificationHelper.getInstance().cancelNotification(PushUtil.getNotifyId(pushData));
            //清除SP信息
            ThemePreferences.getInstance().clearPushMessage();

            msg = "closeLauncherBanner";
        }
        ThemeLog.debug(TAG, msg);
    }

    /**
     * Makes the same provider call as callShowWidget; updateLauncherBanner uses it for launchers
     * at version 25 or lower.
     */
    private static void callShowWidgetUI50(Context context, boolean canShow) {
        ThemeLog.debug(TAG, "showWidgetUI50: " + canShow);
        Bundle b = new Bundle();
        b.putString("packageName", "cn.dradaria.thememanager");
        b.putString("className", MainActivity.class.getName());
        b.putBoolean("showWidget", canShow);
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ThemeLog.debug(TAG, "start to call showWidget:" + canShow);
                    context.getContentResolver().call(unreadMarkUri, "showWidget", null, b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
