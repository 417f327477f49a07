/*
 * Loads the system wallpapers stored in the local database and keeps them as a list of
 * LocalWallpaper. querySystemWallpaperOriginalList asks LocalDatabaseManager for wallpaper images.
 * Its callback posts the collection's data, not the collection itself, on the default EventBus
 * under the caller's tag, or a ResultCode when the query fails or yields an unusable result.
 * loadFromCursor turns a cursor's rows into the list through ParseUtil.parseLocalWallpaperList.
 */
package cn.dradaria.thememanager.model.data;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeLog;

/**
 * 系统壁纸集合对象
 */
public class SystemWallpaperCollection extends ListDataModel<LocalWallpaper, LocalWallpaper>
        implements CursorLoadable {

  /**
   * 获取本地存储的系统壁纸个数
   */
  public static int getSystemWallpaperCount(Context context) {
    // Returns the image count straight from LocalDatabaseManager; no list is loaded and nothing is
    // stored in a collection.
    return LocalDatabaseManager.getInstance().countImages(context);
  }

  /**
   * 从本地数据库获取系统壁纸列表
   */
  public static void querySystemWallpaperOriginalList(final String tag) {
    ResultCallback callback = new ResultCallback() {

      @Override
      public void onError(ResultCode errorCode, String msg) {
        // Null codes become UNKNOWN_ERROR, so subscribers never get a null event.
        if (errorCode == null) {
          errorCode = ResultCode.UNKNOWN_ERROR;
        }
        ThemeLog.infoAlways("SystemWallpaperCollection", "querySystemWallpaperOriginalList onError code: "
                + errorCode + ", msg: " + msg);
        EventBus.getDefault().post(errorCode, tag);
      }

      @Override
      public void onSuccess(Object object) {
        ThemeLog.debug("SystemWallpaperCollection", "querySystemWallpaperOriginalList onSuccess");
        SystemWallpaperCollection collection;
        // The result is checked instead of cast blindly: null posts NULL_OBJECT and a wrong type
        // posts UNKNOWN_ERROR. Subscribers therefore get either the data collection or a
        // ResultCode.
        if (object != null) {
          if (object instanceof SystemWallpaperCollection) {
            collection = (SystemWallpaperCollection) object;
            EventBus.getDefault().post(collection.getDataCollection(), tag);
          } else {
            ThemeLog.infoAlways("SystemWallpaperCollection", "querySystemWallpaperOriginalList onError code: "
                            + ResultCode.UNKNOWN_ERROR + ", msg: cast class error");
            EventBus.getDefault().post(ResultCode.UNKNOWN_ERROR, tag);
          }
        } else {
          ThemeLog.infoAlways("SystemWallpaperCollection", "querySystemWallpaperOriginalList onError code: "
                  + ResultCode.NULL_OBJECT + ", msg: null object");
          EventBus.getDefault().post(ResultCode.NULL_OBJECT, tag);
        }

      }
    };
    LocalDatabaseManager.getInstance().queryWallpaperImages(callback);
  }

  @Override
  public void loadFromCursor(Cursor cursor) {
    // A null cursor leaves the list as it was instead of clearing it.
    if (cursor != null) {
      List<LocalWallpaper> list = ParseUtil.parseLocalWallpaperList(cursor);
      setDataCollection(list);
    }
  }

  @Override
  public void setDataCollection(List<LocalWallpaper> objs) {
    // A null list is ignored; otherwise init runs before the rows are appended.
    if (objs != null) {
      init();
      mList.addAll(objs);
    }
  }

}
