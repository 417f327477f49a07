/*
 * Handles an install-complete intent for the package named in "package_name". It reads that
 * package's first row from the app's download content provider, deletes the downloaded file if the
 * delete-APK setting is on, and reports the install through ReportHelper, TencentAppTracker and
 * AdManagerProxy.
 */
package cn.dradaria.wear.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ReportHelper;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.tencent.TencentAppTracker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DeleteApkService extends IntentService {
  public DeleteApkService() {
    super("DeleteApkService");
  }

  @Override public void onDestroy() {
    super.onDestroy();
    NeoStoreLog.debugWithTag("DeleteApkService", "onDestroy");
  }

  @Override protected void onHandleIntent(Intent intent) {
    Cursor cursor = null;
    if (intent == null) return;
    String packageName = intent.getStringExtra("package_name");
    try {
      String selection = "package_name = ?";
      // String.valueOf turns a missing extra into the text "null", so the query then matches only
      // a row with that literal package name.
      cursor = AppContext.getApplication().getContentResolver().query(
          Uri.parse("content://cn.dradaria.wear/download"),
          new String[] {
              "app_id", "file_path", "is_update", "external", "extra", "source", "adId",
              "natural_ad_flag", "download_property"
          }, selection, new String[] {String.valueOf(packageName)}, null);
      // Only the first matching row is used; with no row, nothing is deleted or reported.
      if (cursor != null && cursor.moveToFirst()) {
        String extra = cursor.getString(cursor.getColumnIndex("extra"));
        int id = cursor.getInt(cursor.getColumnIndex("app_id"));
        String filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
        int is_update = cursor.getInt(cursor.getColumnIndex("is_update"));
        String external = cursor.getString(cursor.getColumnIndex("external"));
        String source = cursor.getString(cursor.getColumnIndex("source"));
        String adId = cursor.getString(cursor.getColumnIndex("adId"));
        int naturalAdFlag = cursor.getInt(cursor.getColumnIndex("natural_ad_flag"));
        String downloadProperty = cursor.getString(cursor.getColumnIndex("download_property"));
        // The file is removed only when a path is stored and the setting is enabled; the result of
        // delete is ignored.
        if (!TextUtils.isEmpty(filePath) && ModelDelegate.getInstance().isDeleteApk()) {
          File theFile = new File(filePath);
          if (theFile.exists()) {
            theFile.delete();
          }
        }
        // is_update 0 means a fresh install, so isInstall is 1; any other value, such as 1, gives
        // 0.
        int isInstall = is_update == 0 ? 1 : 0;
        Map<String, String> map = new HashMap<>();
        map.put("source", source);
        ReportHelper.reportInstallSuccess(extra, id, isInstall, naturalAdFlag, downloadProperty,
            map);
        TencentAppTracker.trackInstall(packageName, external, isInstall == 1);
        // 第三方广告SDK上报安装完成
        AdManagerProxy.onCommonAdInstallComplete(source, adId, packageName);
      }
    } finally {
      // Runs even if a report call throws, so the cursor is always released.
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
