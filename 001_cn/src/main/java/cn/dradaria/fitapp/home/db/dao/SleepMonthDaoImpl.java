/*
 * Saves and loads monthly sleep summaries in the `sleepmonth` table. insertSleepMonth binds a
 * SleepMonthData through a replacing insert adapter inside a transaction, turning its detail into
 * a string with the shared SleepDayDetailConverter. getSleepMonth selects by date, user and device
 * and maps at most one row back, decoding the detail with the same converter.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.data.SleepMonthData;
import cn.dradaria.fitapp.home.db.converter.SleepDayDetailConverter;

public class SleepMonthDaoImpl implements SleepMonthDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSleepMonthData;

  /**
   * Shared by the adapter and the query, so the stored detail string is decoded in the format it
   * was encoded in.
   */
  private final SleepDayDetailConverter __sleepDayDetailConverter = new SleepDayDetailConverter();

  public SleepMonthDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSleepMonthData = new EntityInsertionAdapter<SleepMonthData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes a row that breaks a uniqueness constraint before writing, so saving a
        // month again overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `sleepmonth`(`date`,`device_id`,`uploaded`,`user`,`sleep_duration`,`awake_duration`,`deep_sleep_duration`,`light_sleep_duration`,`detail`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepMonthData value) {
        stmt.bindLong(1, value.getDate());
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        // uploaded is bound as the integer value given, not reduced to a 1 or 0 boolean.
        stmt.bindLong(3, value.getUploaded());
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        stmt.bindLong(5, value.getSleepDuration());
        stmt.bindLong(6, value.getAwakeDuration());
        stmt.bindLong(7, value.getDeepSleepDuration());
        stmt.bindLong(8, value.getLightSleepDuration());
        final String _tmp;
        // A null encoding is written as SQL NULL in the detail column.
        _tmp = __sleepDayDetailConverter.encode(value.getDetail());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
      }
    };
  }

  @Override
  public void insertSleepMonth(final SleepMonthData sleepMonthData) {
    // The transaction wraps the single insert, so a failure is rolled back by endTransaction in
    // finally.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSleepMonthData.insert(sleepMonthData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SleepMonthData getSleepMonth(final String userId, final String deviceId, final int month) {
    final String _sql = "SELECT * FROM sleepmonth WHERE date= ? AND user = ? AND device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // The month argument is bound to the date column even though it is the last parameter;
    // positions follow the SQL, not the method signature.
    _statement.bindLong(1, month);
    // A null user or device binds NULL, which never equals anything in SQL, so the method then
    // returns null.
    if (userId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, userId);
    }
    if (deviceId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, deviceId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = _cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfSleepDuration = _cursor.getColumnIndexOrThrow("sleep_duration");
      final int _cursorIndexOfAwakeDuration = _cursor.getColumnIndexOrThrow("awake_duration");
      final int _cursorIndexOfDeepSleepDuration = _cursor.getColumnIndexOrThrow("deep_sleep_duration");
      final int _cursorIndexOfLightSleepDuration = _cursor.getColumnIndexOrThrow("light_sleep_duration");
      final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("detail");
      final SleepMonthData _result;
      // Only the first row is mapped; further matches are ignored, and no row gives null.
      if(_cursor.moveToFirst()) {
        _result = new SleepMonthData();
        _result.setDate(_cursor.getInt(_cursorIndexOfDate));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setUploaded(_cursor.getInt(_cursorIndexOfUploaded));
        _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
        // Durations are read as long, matching the bindLong used on insert.
        _result.setSleepDuration(_cursor.getLong(_cursorIndexOfSleepDuration));
        _result.setAwakeDuration(_cursor.getLong(_cursorIndexOfAwakeDuration));
        _result.setDeepSleepDuration(_cursor.getLong(_cursorIndexOfDeepSleepDuration));
        _result.setLightSleepDuration(_cursor.getLong(_cursorIndexOfLightSleepDuration));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDetail);
        _result.setDetail(__sleepDayDetailConverter.decode(_tmp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
