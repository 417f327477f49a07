/*
 * Room data access for the heartrateyear table, written by hand. The constructor builds three
 * statement adapters on one RoomDatabase, reads run through a pooled query and a Cursor, and
 * writes run through the replace adapter. Every adapter binds the same ten columns in the same
 * order. One shared HeartDetailConverter turns the detail object into a string, and queryByDate
 * decodes it with the same instance. Each call opens and closes its own cursor or transaction, so
 * the methods can be called in any order.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.data.HeartRateYearData;
import cn.dradaria.fitapp.home.db.converter.HeartDetailConverter;

public class HeartRateYearDaoImpl  implements HeartRateYearDao {
  /**
   * Every transaction and cursor in this class comes from this database, and each adapter is built
   * on it too.
   */
  private final RoomDatabase database;

  /**
   * Writes with INSERT OR IGNORE, so a row that hits a constraint conflict is skipped and the
   * stored row stays.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Writes with INSERT OR REPLACE: on a constraint conflict the stored row is removed and the new
   * one written. The insert method uses this adapter.
   */
  private final EntityInsertionAdapter replaceAdapter;

  /**
   * Updates the row whose date equals the value's date, overwriting every column from the value.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Shared by all three bind methods and by queryByDate, so detail is encoded and decoded by one
   * converter.
   */
  private final HeartDetailConverter detailConverter = new HeartDetailConverter();

  public HeartRateYearDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<HeartRateYearData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `heartrateyear`(`date`,`min`,`max`,`restingmax`,`restingmin`,`avg`,`device_id`,`uploaded`,`user`,`detail`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateYearData value) {
        // Placeholders are numbered from 1 in the column order of the INSERT list above.
        // Reordering one side without the other stores values in the wrong columns.
        stmt.bindLong(1, value.getDate());
        stmt.bindLong(2, value.getMin());
        stmt.bindLong(3, value.getMax());
        stmt.bindLong(4, value.getRestingMax());
        stmt.bindLong(5, value.getRestingMin());
        stmt.bindLong(6, value.getAvg());
        // The nullable strings, device_id and user, go through bindNull when null instead of
        // bindString, so they are stored as SQL NULL.
        if (value.getDeviceId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDeviceId());
        }
        stmt.bindLong(8, value.getUploaded());
        if (value.getUserId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserId());
        }
        // The converter's output decides the column: a null encoding is stored as SQL NULL,
        // anything else as text.
        String detail = detailConverter.encode(value.getDetail());
        if (detail == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, detail);
        }
      }
    };
    this.replaceAdapter = new EntityInsertionAdapter<HeartRateYearData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `heartrateyear`(`date`,`min`,`max`,`restingmax`,`restingmin`,`avg`,`device_id`,`uploaded`,`user`,`detail`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateYearData value) {
        // Binds exactly as the ignore adapter does. Only the conflict clause of the statement
        // differs.
        stmt.bindLong(1, value.getDate());
        stmt.bindLong(2, value.getMin());
        stmt.bindLong(3, value.getMax());
        stmt.bindLong(4, value.getRestingMax());
        stmt.bindLong(5, value.getRestingMin());
        stmt.bindLong(6, value.getAvg());
        if (value.getDeviceId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDeviceId());
        }
        stmt.bindLong(8, value.getUploaded());
        if (value.getUserId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserId());
        }
        String detail = detailConverter.encode(value.getDetail());
        if (detail == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, detail);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<HeartRateYearData>(database) {
      @Override
      public String createQuery() {
        // Eleven placeholders: ten SET values, then the date for the WHERE, so a row is matched on
        // date alone, without user or device.
        return "UPDATE OR ABORT `heartrateyear` SET `date` = ?,`min` = ?,`max` = ?,`restingmax` = ?,`restingmin` = ?,`avg` = ?,`device_id` = ?,`uploaded` = ?,`user` = ?,`detail` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateYearData value) {
        stmt.bindLong(1, value.getDate());
        stmt.bindLong(2, value.getMin());
        stmt.bindLong(3, value.getMax());
        stmt.bindLong(4, value.getRestingMax());
        stmt.bindLong(5, value.getRestingMin());
        stmt.bindLong(6, value.getAvg());
        if (value.getDeviceId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDeviceId());
        }
        stmt.bindLong(8, value.getUploaded());
        if (value.getUserId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserId());
        }
        String detail = detailConverter.encode(value.getDetail());
        if (detail == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, detail);
        }
        // Placeholder 11 repeats the date from placeholder 1, so the WHERE finds the stored row
        // and the date itself stays unchanged.
        stmt.bindLong(11, value.getDate());
      }
    };
  }

  @Override
  public HeartRateYearData queryByDate(String userId, String deviceId,int date) {
    final String _sql = "SELECT * FROM heartrateyear WHERE date= ? AND user = ? AND device_id = ?";
    // Takes a pooled statement sized for three arguments. It is released in the finally block so
    // the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, date);
    _argIndex = 2;
    // A null userId or deviceId is bound as SQL NULL. A comparison with NULL is never true in SQL,
    // so such a call finds no row and returns null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      // Column indexes are looked up by name once, before reading. getColumnIndexOrThrow throws if
      // any of them is missing.
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfMin = _cursor.getColumnIndexOrThrow("min");
      final int _cursorIndexOfMax = _cursor.getColumnIndexOrThrow("max");
      final int _cursorIndexOfRestingMax = _cursor.getColumnIndexOrThrow("restingmax");
      final int _cursorIndexOfRestingMin = _cursor.getColumnIndexOrThrow("restingmin");
      final int _cursorIndexOfAvg = _cursor.getColumnIndexOrThrow("avg");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = _cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("detail");
      final HeartRateYearData _result;
      // Only the first row is read. If several rows share the date, user and device, the rest are
      // dropped, and with no ORDER BY, SQLite decides which row comes first. No row gives null.
      if (_cursor.moveToFirst()) {
        _result = new HeartRateYearData();
        _result.setDate(_cursor.getInt(_cursorIndexOfDate));
        _result.setMin(_cursor.getInt(_cursorIndexOfMin));
        _result.setMax(_cursor.getInt(_cursorIndexOfMax));
        _result.setRestingMax(_cursor.getInt(_cursorIndexOfRestingMax));
        _result.setRestingMin(_cursor.getInt(_cursorIndexOfRestingMin));
        _result.setAvg(_cursor.getInt(_cursorIndexOfAvg));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setUploaded(_cursor.getInt(_cursorIndexOfUploaded));
        _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
        final String _tmp;
        // The detail text, possibly NULL, goes back through the same converter that encoded it on
        // write.
        _tmp = _cursor.getString(_cursorIndexOfDetail);
        _result.setDetail(detailConverter.decode(_tmp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether mapping succeeded or threw. The cursor is closed before the statement goes
      // back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(HeartRateYearData data) {
    // The replace write sits between beginTransaction and setTransactionSuccessful. If it throws, the latter is skipped while endTransaction still runs.
    database.beginTransaction();
    try {
      // Writes one row with INSERT OR REPLACE, so saving a record that conflicts with a stored one
      // overwrites it instead of failing.
      replaceAdapter.insert(data);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
