/*
 * Notifies the launcher about this app's visible activity and its background-work state by calling
 * a content provider at UNREAD_MARK_URI. Each public method fills in AppStartActivity as the class
 * and forwards to one of two private builders. These pack a Bundle with this app's package name,
 * that class name and the animation flags, then make ContentResolver.call with method "fancyIcon"
 * and an argument naming the animation. The call runs on a BackgroundThread, so the caller returns
 * before the provider answers, and any exception, such as when no provider serves the URI, is only
 * printed.
 */
package cn.dradaria.wear.third;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;

import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.ui.start.AppStartActivity;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.thread.BackgroundThread;

public class FancyIconUtil {

    public static final Uri UNREAD_MARK_URI = Uri.parse("content://cn.dradaria.launcher.unreadMark");

    /**
     * 通知桌面启动了NeoStore应用的某个界面。
     *
     * @param context
     * @param end     结束动画
     * @param flagMsg 新开Activity的标识
     * @param mapping 随标识一起发给桌面的时间值
     */
    private static void showNewActivityAnim(final Context context, Class<?> aClass, boolean end, String flagMsg, long mapping) {
        // Without a class or a flag nothing is sent; the only caller passes AppStartActivity, so
        // in practice only a null flagMsg stops it.
        if (aClass == null || flagMsg == null) {
            return;
        }

        final Bundle bundle = new Bundle();

        bundle.putString("packageName", "cn.dradaria.wear");
        bundle.putString("className", aClass.getName());
        bundle.putString("flagMsg", flagMsg);
        bundle.putLong("time", mapping);

        // The "end" key is added only when true, so for a start the receiver finds it absent
        // rather than false.
        if (end) {
            bundle.putBoolean("end", true);
        }

        // The bundle is complete before the thread starts and is not changed afterwards, so the
        // thread reads a fixed set of values.
        new BackgroundThread(new Runnable() {

            @Override
            public void run() {
                try {
                    context.getContentResolver().call(
                            UNREAD_MARK_URI,
                            "fancyIcon",
                            "anim_new_activity",
                            bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 通知桌面NeoStore后台运行状态的动画。
     *
     * @param context
     * @param end     结束动画
     */
    private static void showBgRunningAnim(final Context context, Class<?> aClass, boolean end, boolean showWidget) {

        final Bundle bundle = new Bundle();

        bundle.putString("packageName", "cn.dradaria.wear");
        bundle.putString("className", aClass.getName());

        NeoStoreLog.infoWithTag("FancyIconUtil","enter makeBgRunningIconAnim %b ", end);
        if (end) {
            bundle.putBoolean("end", true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            android.os.IBinder termiBinder = new Binder();
            bundle.putBinder("binder", termiBinder);
            NeoStoreLog.debugWithTag("FancyIconUtil", "extra has Binder");
        }
        // showWidget is sent in both the start and the end case.
        bundle.putBoolean("showWidget", showWidget);

        new BackgroundThread(new Runnable() {

            @Override
            public void run() {
                try {
                    NeoStoreLog.debugWithTag("FancyIconUtil", "start to call FANCY_ICON_URI");
                    context.getContentResolver().call(
                            UNREAD_MARK_URI,
                            "fancyIcon",
                            "anim_bg_running",
                            bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 刷新桌面Fancy Icon
     *
     * @param context context
     * @param end     是否结束动画
     */
    public static void refreshFancyIcon(Context context, boolean end) {


        // Whether a download is currently running becomes the showWidget value in the bundle.
        boolean isHasDownloadingTask = DownloadManager.getInstance().hasActiveTask();
        boolean isHasWorkingTask = DownloadManager.getInstance().hasAwaitingTask();
        NeoStoreLog.debugWithTag("WidgetService", "isEnd:%b " +
                "isHasDownloadingTask:%b isHasWorkingTask:%b", end, isHasDownloadingTask, isHasWorkingTask);
        showBgRunningAnim(context,AppStartActivity.class, end, isHasDownloadingTask);
    }

    /**
     * 通知桌面启动了NeoStore应用的某个界面。
     *
     * @param context
     * @param end     结束动画
     * @param flagMsg 新开Activity的标识
     */
    public static void notifyNewActivity(Context context, boolean end, String flagMsg, long time) {
        showNewActivityAnim(context, AppStartActivity.class, end, flagMsg, time);

    }


    /**
     *  NeoStore运行状态发生变化时，调用此方法。
     * @param context
     * @param end     是否结束动画
     * @param detailed 是否显示小部件
     */
    public static void notifyBgRunning(Context context, boolean end, boolean detailed) {
        // Unlike refreshFancyIcon, the widget flag comes straight from the caller instead of from
        // DownloadManager.
        NeoStoreLog.debugWithTag("WidgetService", "isEnd:%b showWidget:%b", end, detailed);
        showBgRunningAnim(context, AppStartActivity.class,end, detailed);

    }
}
