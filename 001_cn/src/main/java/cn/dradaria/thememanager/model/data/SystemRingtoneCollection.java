/*
 * Loads the system ringtones stored in the local database and keeps them as a list of LocalRing.
 * querySystemRingtoneList asks LocalDatabaseManager for ringtone audio. Its callback posts the
 * collection's data, not the collection itself, on the default EventBus under the caller's tag, or
 * a ResultCode on failure. loadFromCursor turns a cursor's rows into the list through
 * ParseUtil.parseSystemRingtoneCursor. getSystemRingtoneCount returns the database's count
 * directly.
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
 * 系统铃声集合对象
 */
public class SystemRingtoneCollection extends ListDataModel<LocalRing, LocalRing> implements
        CursorLoadable {

  /**
   * 获取本地存储的系统铃声个数
   */
  public static int getSystemRingtoneCount(Context context) {
    return LocalDatabaseManager.getInstance().countRingtones(context);
  }


  /**
   * 从本地数据库获取系统铃声列表
   */
  public static void querySystemRingtoneList(final String tag) {
    ResultCallback callback = new ResultCallback() {

      @Override
      public void onError(ResultCode errorCode, String msg) {
        // Null codes become UNKNOWN_ERROR, so subscribers never get a null event.
        if (errorCode == null) {
          errorCode = ResultCode.UNKNOWN_ERROR;
        }
        ThemeLog.infoAlways("SystemRingCollection", "querySystemRingtoneList onError code: " + errorCode + ", msg: " + msg);
        EventBus.getDefault().post(errorCode, tag);
      }

      @Override
      public void onSuccess(Object object) {
        ThemeLog.debug("SystemRingCollection", "querySystemRingtoneList onSuccess");
        SystemRingtoneCollection collection;
        // The result is checked instead of cast blindly: null posts NULL_OBJECT and a wrong type
        // posts UNKNOWN_ERROR. Subscribers therefore get either the data collection or a
        // ResultCode.
        if (object != null) {
          if (object instanceof SystemRingtoneCollection) {
            collection = (SystemRingtoneCollection) object;
            EventBus.getDefault().post(collection.getDataCollection(), tag);
          } else {
            ThemeLog.infoAlways("SystemRingCollection", "querySystemRingtoneList onError code: " + ResultCode.UNKNOWN_ERROR + ", msg: cast class error");
            EventBus.getDefault().post(ResultCode.UNKNOWN_ERROR, tag);
          }
        } else {
          ThemeLog.infoAlways("SystemRingCollection", "querySystemRingtoneList onError code: " + ResultCode.NULL_OBJECT + ", msg: null object");
          EventBus.getDefault().post(ResultCode.NULL_OBJECT, tag);
        }

      }
    };
    LocalDatabaseManager.getInstance().queryRingtoneAudio(callback);
  }

  @Override
  public void loadFromCursor(Cursor cursor) {
    // A null cursor leaves the list as it was instead of clearing it.
    if (cursor != null) {
      List<LocalRing> list = ParseUtil.parseSystemRingtoneCursor(cursor);
      setDataCollection(list);
    }
  }

  @Override
  public void setDataCollection(List<LocalRing> objs) {
    // A null list is ignored; otherwise init runs before the rows are appended.
    if (objs != null) {
      init();
      mList.addAll(objs);
    }
  }
}
