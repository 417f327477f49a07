/*
 * Asks the server through RequestProxy for the install-drainage flag and, when a non-null result
 * arrives, writes it into the InstallDrainageProvider content provider on a FixedThreadPool
 * thread. Errors are ignored, so the stored value stays as it was.
 */
package cn.dradaria.wear.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.utils.thread.FixedThreadPool;

public class DrainageSwitchUtils {
  public static void syncDrainageSwitch(final Context context) {
    RequestProxy.getInstance().requestInstallDrainage(new ApiCallback() {

      @Override
      public void onError(AppException exception, String msg) {
      }

      @Override
      public void onSuccess(Object result, String msg) {
        if (result != null) {
          // The cast expects the callback to deliver a Boolean; a true result is stored as 0 and
          // false as 1.
          final boolean drainageSwitch = (Boolean) result;
          NeoStoreLog.debugWithTag("InstallDrainage", "onSuccess: drainageSwitch %s", drainageSwitch);
          FixedThreadPool.getInstance().submit(new Runnable() {
            public void run() {
              // the provider expects the inverted flag
              int drainage = (!drainageSwitch) ? 1 : 0;
              ContentValues values = new ContentValues();
              values.put("drainageSwitch", drainage);
              Uri uri = Uri.parse("content://cn.dradaria.wear.InstallDrainageProvider");
              context.getContentResolver().update(uri, values, null, null);
            }
          });
        }
      }
    });
  }
}
