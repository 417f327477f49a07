/*
 * Keeps the launcher's force-touch update shortcut in step with a pending-update count by calling
 * the unreadMark content provider. refreshUpdateShortcut runs on a BackgroundThread; it always
 * removes the shortcut first and adds it back only when the count is positive. Both requests name
 * the same id, this app's package and the AppStartActivity class.
 */
package cn.dradaria.wear.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.ui.manage.ManageActivity;
import cn.dradaria.wear.ui.start.AppStartActivity;
import cn.dradaria.wear.utils.thread.BackgroundThread;

public class ShortcutHelper {
  private static final Uri unreadMarkUri = Uri
      .parse("content://cn.dradaria.launcher.unreadMark");

  static void clearUpdateShortcut() {
    removeUpdateShortcut();
  }

  public static void refreshUpdateShortcut(final int count) {
    new BackgroundThread(new Runnable() {

      @Override
      public void run() {
        clearUpdateShortcut();
        if (count > 0) {
          showUpdateShortcut(count);
        }
      }
    }).start();
  }

  private static void sendForceTouchRequest(Bundle extras) {
    // Any exception from the provider call is caught and printed, so a refresh never throws.
    try {
      AppContext.getApplication().getContentResolver()
          .call(unreadMarkUri, "forceTouchShortcut", null, extras);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void removeUpdateShortcut() {
    Bundle extras = new Bundle();
    extras.putString("packageName", AppContext.getApplication()
        .getPackageName());
    extras.putString("className", AppStartActivity.class.getName());
    extras.putString("forcetouch_action", "remove");
    extras.putString("forcetouch_id", "sc_update_id");
    sendForceTouchRequest(extras);
  }

  static void showUpdateShortcut(int count) {
    addUpdateShortcut(count);
  }

  private static void addUpdateShortcut(int count) {
    Bundle extras = new Bundle();
    extras.putString("packageName", AppContext.getApplication()
        .getPackageName());
    extras.putString("className", AppStartActivity.class.getName());
    extras.putString("forcetouch_action", "add");
    extras.putString("forcetouch_id", "sc_update_id");
    extras.putString("forcetouch_icon_res_name", "sc_icon_update");
    extras.putString("forcetouch_lable_res_name", "sc_update_txt");
    // The message carries the count in parentheses, so 3 becomes "(3)".
    String msg = "(" + count + ")";
    extras.putString("forcetouch_msg", msg);

    Intent i = new Intent();
    i.setClass(AppContext.getApplication(), ManageActivity.class);
    // Tapping the shortcut opens ManageActivity in a new task with the monitor_service and
    // is_update_all extras set.
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    i.putExtra("monitor_service", true);
    i.putExtra("is_update_all", true);

    extras.putParcelable("forcetouch_intent", i);
    extras.putInt("forcetouch_rank", 5);
    sendForceTouchRequest(extras);
  }
}
