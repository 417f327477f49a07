/*
 * Stores and reads daily step, calorie and distance totals in the `sportdaily` table.
 * insertSportDailies writes a whole list through one replacing insert adapter inside a single
 * transaction. getSportDailies selects days in an inclusive date range whose upload state, user
 * and device all match, and maps each cursor row back into a SportDailyData.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.data.SportDailyData;

import java.util.ArrayList;
import java.util.List;

public class SportDailyDaoImpl implements SportDailyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSportDailyData;

  public SportDailyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSportDailyData = new EntityInsertionAdapter<SportDailyData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a day that is sent again overwrite the row it conflicts with, instead of
        // failing the batch.
        return "INSERT OR REPLACE INTO `sportdaily`(`date`,`step_count`,`calorie`,`distance`,`device_id`,`uploaded`,`user`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SportDailyData value) {
        stmt.bindLong(1, value.getDate());
        stmt.bindLong(2, value.getStepCount());
        stmt.bindLong(3, value.getCalorie());
        // Distance is the only real-valued column; it is bound as a double and read back with
        // getFloat.
        stmt.bindDouble(4, value.getDistance());
        if (value.getDeviceId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDeviceId());
        }
        // uploaded is stored as the integer given and matched exactly by the query.
        stmt.bindLong(6, value.getUploaded());
        if (value.getUserId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserId());
        }
      }
    };
  }

  @Override
  public void insertSportDailies(final List<SportDailyData> sportlist) {
    // One transaction covers the list: a failing row skips setTransactionSuccessful, so
    // endTransaction rolls back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSportDailyData.insert(sportlist);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SportDailyData> getSportDailies(final String userid, final String devicid,
      final int bdate, final int edate, final int uploaded) {
    // BETWEEN includes both ends, so bdate=5 and edate=7 return days 5, 6 and 7.
    final String _sql = "SELECT * FROM sportdaily WHERE date BETWEEN ? AND ? AND uploaded = ? AND user = ? AND device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    _statement.bindLong(1, bdate);
    _statement.bindLong(2, edate);
    _statement.bindLong(3, uploaded);
    // A null user or device binds NULL, which never compares equal in SQL, so the result is an
    // empty list.
    if (userid == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, userid);
    }
    if (devicid == null) {
      _statement.bindNull(5);
    } else {
      _statement.bindString(5, devicid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStepCount = _cursor.getColumnIndexOrThrow("step_count");
      final int _cursorIndexOfCalorie = _cursor.getColumnIndexOrThrow("calorie");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = _cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user");
      // An empty cursor gives an empty list, not null.
      final List<SportDailyData> _result = new ArrayList<SportDailyData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SportDailyData _item;
        _item = new SportDailyData();
        _item.setDate(_cursor.getInt(_cursorIndexOfDate));
        _item.setStepCount(_cursor.getInt(_cursorIndexOfStepCount));
        _item.setCalorie(_cursor.getInt(_cursorIndexOfCalorie));
        _item.setDistance(_cursor.getFloat(_cursorIndexOfDistance));
        _item.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _item.setUploaded(_cursor.getInt(_cursorIndexOfUploaded));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
