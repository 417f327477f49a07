/*
 * Maintains the list of installed apps shown by an AppListView, newest update first, and mirrors a
 * received watch app list into two content-provider tables. refresh2 shows loading and asks
 * WearTransferManager for the app list. An app list arriving under notice_app_list does two
 * independent things. It requests extra details from the store, whose records are posted under
 * all_app_list and then replace appList on the main thread. It also starts a thread that rewrites
 * the package and updatesofts tables. Install events add single packages from the local
 * PackageManager, removal events drop them, and uninstallAll sends chosen records back out.
 */
package cn.dradaria.wear.presenter.manage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.model.HistoryRecord;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.thread.BackgroundThread;
import cn.dradaria.wear.viewinterface.AppListView;
import cn.dradaria.wearstore.WearTransferManager;
import cn.dradaria.wearstore.model.WearAppInfo;
import cn.dradaria.wearstore.model.AppListMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AllLocalAppPresenter extends BasePresenter {

  private AppListView view;
  /**
   * Records are keyed by the package name held in getTitle. The list is replaced wholesale by
   * all_app_list and edited in place by addPackage and removeApp.
   */
  private ArrayList<HistoryRecord> appList;

  public AllLocalAppPresenter(AppListView view) {
    this.view = view;
    appList = new ArrayList<>();
  }

  private HistoryRecord buildAppInfo(PackageInfo packageInfo) {
    try {
      // Record fields are reused for other data: title holds the package name, content the label,
      // message the version name, url the APK size in bytes as text, and time the last update
      // time. Any exception while loading is logged and gives null.
      HistoryRecord record = new HistoryRecord();
      record.setIcon(packageInfo.applicationInfo.loadIcon(
          AppContext.getApplication().getPackageManager()));
      record.setContent(
          packageInfo.applicationInfo.loadLabel(AppContext.getApplication().getPackageManager())
              .toString());
      record.setMessage(packageInfo.versionName);
      record.setUrl(
          String.valueOf(new File(packageInfo.applicationInfo.sourceDir).length()));      //版本大小
      record.setTitle(packageInfo.packageName);
      record.setTime(packageInfo.lastUpdateTime);       //最后一次更新时间
      return record;
    } catch (Exception e) {
      NeoStoreLog.debug(e.getLocalizedMessage());
    }
    return null;
  }

  private void addPackage(String name) {
    try {
      PackageManager mPackageManager = AppContext.getApplication().getPackageManager();
      // The lookup comes first, so an unknown package throws NameNotFoundException before the list
      // is touched and nothing changes. The loop then stops after the first record with the same
      // name.
      PackageInfo info = mPackageManager.getPackageInfo(name, 0);
      //更新的时候移除已有的
      for (int i = 0; i < appList.size(); i++) {
        if (name.equals(appList.get(i).getTitle())) {
          appList.remove(i);
          break;
        }
      }
      // A package with FLAG_SYSTEM set is not added back and the view is not redrawn. Any other
      // package has its record appended, and the list is re-sorted newest first before showItems.
      if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
        HistoryRecord record = buildAppInfo(info);
        if (record != null) {
          appList.add(record);
        }
        Collections.sort(appList, versionComparator);
        view.showItems(appList);
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  private void removeApp(String packageName, boolean clear) {
    // Nothing is redrawn when the package is not in the list. When clear is set, showEmpty follows
    // showItems.
    if (removeFromList(appList, packageName)) {
      view.showItems(appList);
      if (clear) {
        view.showEmpty();
      }
    }
  }

  private boolean removeFromList(
      List<HistoryRecord> all, String item) {
    for (HistoryRecord info : all) {
      if (TextUtils.equals(info.getTitle(), item)) {
        // Returning right after remove leaves the for-each loop before its iterator advances
        // again, which avoids a ConcurrentModificationException. Only the first match is removed.
        all.remove(info);
        return true;
      }
    }
    return false;
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "add_apk") private void addAppFromReceiver(ContentValues data) {
    String name = data.getAsString("package_name");
    // A null or empty package_name is ignored.
    if (!TextUtils.isEmpty(name)) {
      NeoStoreLog.infoWithTag("AllLocalAppPresenter", "name=" + name);
      addPackage(name);
    }
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "notice_app_list") private void onGetAppListResponse(
      final AppListMessage message) {
    NeoStoreLog.info("onGetAppListResponse->allLocal");
    // A null message or an empty app list only hides the loading state; the content tables are
    // left unchanged.
    if (message == null) {
      this.view.hideLoading();
      return;
    }
    ArrayList<WearAppInfo> list = message.getAppInfoList();
    if (list == null || list.isEmpty()) {
      this.view.hideLoading();
      return;
    }
    StringBuilder pkgs = new StringBuilder();
    for (WearAppInfo appInfo : list) {
      // Apps whose checksum is "1" are left out of the store request, and the others are joined
      // with a trailing comma: a ("0"), b ("1"), c ("0") gives "a,c,".
      if ("1".equals(appInfo.getCheckSum())) continue;
      pkgs.append(appInfo.getPkgName()).append(",");
    }
    // This local list shadows the field. It is filled in the callback and reaches the field only
    // through the all_app_list event.
    final ArrayList<HistoryRecord> appList = new ArrayList<>();
    AppStoreModel.getInstance().getHelper()
        .requestAppExtra(pkgs.toString(), new ApiCallback() {
          @Override public void onError(AppException e, String message) {
            NeoStoreLog.info("getApplicationsByPackageNames->onError:");
            AllLocalAppPresenter.this.view.hideLoading();
          }

          @Override public void onSuccess(Object o, String message) {
            // Store records use the same fields as local ones, except that id carries the version
            // code, url the store's app size, and iconUrl an icon address instead of a loaded
            // icon. Items with no package name are skipped.
            PagedModel model = (PagedModel) o;
            List<AppItem> appItemList = model.getList();
            NeoStoreLog.info("getApplicationsByPackageNames->onSuccess:");
            for (AppItem appItem : appItemList) {
              if (appItem != null && !TextUtils.isEmpty(appItem.getAppInfo().getPackageName())) {
                NeoStoreLog.debug("getApplicationsByPackageNames->mPackageName:"
                    + appItem.getAppInfo().getPackageName());
                HistoryRecord historyRecord = new HistoryRecord();
                historyRecord.setTitle(appItem.getAppInfo().getPackageName());
                historyRecord.setContent(appItem.getAppInfo().getAppName());
                historyRecord.setId(appItem.getUpdateItem().getVersionBean().getVersionCode());
                historyRecord.setMessage(appItem.getUpdateItem().getVersionBean().getVersionName());
                historyRecord.setMessage(appItem.getUpdateItem().getVersionBean().getVersionName());
                historyRecord.setUrl(appItem.getAppInfo().getAppSize());            //版本大小
                historyRecord.setIconUrl(appItem.getAppInfo().getIconUrl());
                historyRecord.setTime(appItem.getAppInfo().getUpdateTime());       //更新时间
                appList.add(historyRecord);
              }
            }
            Collections.sort(appList, versionComparator);
            EventBus.getDefault().post(appList, "all_app_list");
          }
        }, "");
    // Runs in parallel with the store request, and neither waits for the other. It first deletes
    // package rows missing from the received list, then inserts a row for every received app.
    new Thread(new Runnable() {
      @Override public void run() {
        NeoStoreLog.infoWithTag("AllLocalAppPresenter", "onGetAppListResponse");
        ArrayList<WearAppInfo> list = message.getAppInfoList();
        ContentResolver contentResolver = AppContext.getApplication().getContentResolver();
        Cursor cursor = contentResolver.query(
            Uri.parse("content://cn.dradaria.wear/package"),
            new String[] {
                "package_name", "version_code", "version_name"
            }, null, null, null);
        //delete uninstall packages
        if (cursor != null && cursor.moveToFirst()) {
          do {
            String package_name =
                cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
            // Presence is checked by package name only: a row stays if any received app has that
            // name, whatever its checksum.
            boolean isHave = false;
            for (WearAppInfo appInfo2 : list) {
              if (package_name.equals(appInfo2.getPkgName())) {
                isHave = true;
              }
            }
            if (!isHave) {
              NeoStoreLog.infoWithTag("AllLocalAppPresenter",
                  "package delete database package_name="
                      + package_name);
              contentResolver.delete(
                  Uri.parse("content://cn.dradaria.wear/package"),
                  "package_name=?", new String[] {package_name});
            }
          } while (cursor.moveToNext());
        }

        // app_name falls back from the label to the name, and to a fixed default string when both
        // are empty; is_system_app stores the checksum as received.
        ContentValues[] packageValues = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
          WearAppInfo appInfo = list.get(i);
          ContentValues values = new ContentValues();
          values.put("version_name", appInfo.getVersionName());
          values.put("app_name",
              TextUtils.isEmpty(appInfo.getLabelName()) ?
                  (TextUtils.isEmpty(appInfo.getName()) ? "\u672a\u77e5\u5e94\u7528"
                      : appInfo.getName()) : appInfo.getLabelName());
          values.put("app_size", appInfo.getSize());
          values.put("package_name", appInfo.getPkgName());
          values.put("version_code", appInfo.getVersionCode());
          values.put("is_system_app", appInfo.getCheckSum());
          NeoStoreLog.infoWithTag("AllLocalAppPresenter",
              "package insert database package_name="
                  + appInfo.getPkgName()
                  + " ,app_name="
                  + (TextUtils.isEmpty(appInfo.getLabelName()) ?
                  (TextUtils.isEmpty(appInfo.getName()) ? "\u672a\u77e5\u5e94\u7528"
                      : appInfo.getName()) : appInfo.getLabelName())
                  + " ,version_name="
                  + appInfo.getVersionName()
                  + " ,version_code="
                  + appInfo.getVersionCode()
                  + ",check="
                  + appInfo.getCheckSum());
          packageValues[i] = values;
        }
        contentResolver.bulkInsert(Uri.parse("content://cn.dradaria.wear/package"),
            packageValues);

        cursor = contentResolver.query(
            Uri.parse("content://cn.dradaria.wear/updatesofts"),
            new String[] {
                "package_name", "version_code", "version_name"
            }, null, null, null);
        //delete uninstall packages
        if (cursor != null && cursor.moveToFirst()) {
          do {
            String package_name =
                cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
            // Unlike the package table, an updatesofts row is kept only when its package arrives
            // with checksum "0", so a package now reported with "1" is deleted.
            boolean isHave = false;
            for (WearAppInfo appInfo2 : list) {
              if (package_name.equals(appInfo2.getPkgName()) && "0".equals(
                  appInfo2.getCheckSum())) {
                isHave = true;
              }
            }
            if (!isHave) {
              NeoStoreLog.infoWithTag("AllLocalAppPresenter",
                  "updatesofts delete database package_name="
                      + package_name);
              contentResolver.delete(
                  Uri.parse("content://cn.dradaria.wear/updatesofts"),
                  "package_name=?", new String[] {package_name});
            }
          } while (cursor.moveToNext());
        }
        ContentValues[] updateValues = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
          WearAppInfo appInfo = list.get(i);
          // A row is built only for apps with checksum "0", stored at the same index as in the
          // received list. The column names differ from the package table (_name, file_size).
          if ("0".equals(appInfo.getCheckSum())) { //过滤系统应用

            ContentValues values = new ContentValues();
            values.put("version_name", appInfo.getVersionName());
            values.put("_name",
                TextUtils.isEmpty(appInfo.getLabelName()) ?
                    (TextUtils.isEmpty(appInfo.getName()) ? "\u672a\u77e5\u5e94\u7528"
                        : appInfo.getName()) : appInfo.getLabelName());
            values.put("file_size", appInfo.getSize());
            values.put("package_name", appInfo.getPkgName());
            values.put("version_code", appInfo.getVersionCode());
            NeoStoreLog.infoWithTag("AllLocalAppPresenter",
                "updatesofts insert database package_name="
                    + appInfo.getPkgName()
                    + " ,app_name="
                    + (TextUtils.isEmpty(appInfo.getLabelName()) ?
                    (TextUtils.isEmpty(appInfo.getName()) ? "\u672a\u77e5\u5e94\u7528"
                        : appInfo.getName()) : appInfo.getLabelName())
                    + " ,version_name="
                    + appInfo.getVersionName()
                    + " ,version_code="
                    + appInfo.getVersionCode());
            updateValues[i] = values;
          }
        }
        contentResolver.bulkInsert(Uri.parse("content://cn.dradaria.wear/updatesofts"),
            updateValues);
      }
    }).start();
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "all_app_list")
  private void onGetAppListResponse(ArrayList<HistoryRecord> list) {
    // An empty result keeps the current list and only hides loading; otherwise the received list
    // replaces appList by reference.
    if (list == null || list.isEmpty()) {
      this.view.hideLoading();
      return;
    }
    this.appList = list;
    view.showItems(appList);
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "remove_apk")
  private void removeAppFromList(String packageName) {
    // Every removal event passes clear as true, so a package that is found is followed by
    // showEmpty.
    removeApp(packageName, true);
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "download_state_changed")
  private void silentAddApk(AppDownloadTask task) {
    // Only a finished installation adds the package; other state changes are ignored here.
    if (task.getStatus() == DownloadStatus.STATUS_INSTALL_FINISH) {
      NeoStoreLog.info("silentaddApk:" + task.getPackageName());
      addPackage(task.getPackageName());
    }
  }

  public void refresh2() {
    view.showLoading();
    WearTransferManager.getInstance().getAppList(AppContext.getApplication());
  }

  private Comparator versionComparator = new Comparator<HistoryRecord>() {
    @Override public int compare(HistoryRecord o1, HistoryRecord o2) {
      // Sorts in descending order of time. Times 100 and 200 compare to 1, so the record with 200
      // comes first, and equal times give 0.
      return o1.getTime() < o2.getTime() ? 1 : (o1.getTime() > o2.getTime() ? -1 : 0);
    }
  };

  /**
   * A null list does nothing, and context is not used. Each record becomes one WearAppInfo with
   * package name, version name, version code and label. All of them go out in a single message
   * from a background thread.
   */
  public void uninstallAll(Context context, final List<HistoryRecord> records) {
    if (records != null) {
      new BackgroundThread(new Runnable() {
        @Override public void run() {
          AppListMessage message = new AppListMessage(0, null);
          ArrayList<WearAppInfo> list = new ArrayList<>();
          for (HistoryRecord record : records) {
            NeoStoreLog.infoWithTag(
                "uninst all apk packageName=%s  versionCode=%s  ", record.getTitle(),
                record.getId());
            // Record fields map back as follows: title to package name, message to version name,
            // id to version code, and content to label. The remaining constructor slots get null
            // or 0.
            WearAppInfo appInfo2 =
                new WearAppInfo(null, null, null, 0L, null, record.getTitle(), record.getMessage(),
                    record.getId());
            appInfo2.setLabelName(record.getContent());
            list.add(appInfo2);
          }
          message.setAppInfoList(list);
          WearTransferManager.getInstance()
              .sendUninstallApps(AppContext.getApplication(), message);
        }
      }).start();
    }
  }
}
