/*
 * Keeps one AppListView presenter per row key, so a list row reuses the same
 * InstallButtonPresenter across calls. App rows are keyed appId:versionId:package, optionally with
 * an index, and version rows by versionKey; entries are never removed here, and the app getters
 * refresh the cached presenter with showAppInfo on every call.
 */
package cn.dradaria.wear.utils;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.adapter.VersionClickListener;
import cn.dradaria.wear.presenter.InstallButtonPresenter;

import java.util.HashMap;

public class InstallItemCache {
  private HashMap<String, AppListView> cache = new HashMap<String, AppListView>();

  private String versionKey(VersionBean info) {
    // The order differs from appKey: versionId:appId:package:versionCode. The code tells apart a
    // row that the watch's app list rewrote to the installed version under the same versionId.
    return info.getVersionId() + ":" + info.getAppId() + ":" + info.getPackageName() + ":" + info.getVersionCode();
  }

  private String appKey(AppInfoBean info) {
    return info.getAppId() + ":" + info.getVersionInfo().getVersionId() + ":" + info.getPackageName();
  }

  /**
   * Adding the index gives the same app at index 0 and index 2, keys 7:9:p:0 and 7:9:p:2, separate
   * presenters.
   */
  private String appKeyWithIndex(AppInfoBean info, int index) {
    return info.getAppId() + ":" + info.getVersionInfo().getVersionId() + ":" + info.getPackageName() + ":" + index;
  }

  public AppListView getItem(AppInfoBean info) {
    AppListView entry = cache.get(appKey(info));
    if (entry == null) {
      entry = new InstallButtonPresenter(info);
      cache.put(appKey(info), entry);
    }
    entry.showAppInfo(info);
    return entry;
  }

  public AppListView getItemAt(AppInfoBean info, int index) {
    AppListView entry = cache.get(appKeyWithIndex(info, index));
    if (entry == null) {
      entry = new InstallButtonPresenter(info);
      cache.put(appKeyWithIndex(info, index), entry);
    }
    entry.showAppInfo(info);
    return entry;
  }

  public AppListView getItemWithCallback(AppInfoBean info,
      VersionClickListener listener) {
    AppListView entry = cache.get(appKey(info));
    if (entry == null) {
      entry = new InstallButtonPresenter(info);
      // The listener is attached only when the entry is created here; an entry already made by
      // getItem under the same key is returned without it.
      entry.setListAdapter(listener);
      cache.put(appKey(info), entry);
    }
    entry.showAppInfo(info);
    return entry;
  }

  public AppListView getVersionItem(VersionBean info, VersionClickListener listener) {
    AppListView entry = cache.get(versionKey(info));
    if (entry == null) {
      entry = new InstallButtonPresenter(info, listener);
      cache.put(versionKey(info), entry);
    }
    return entry;
  }
}
