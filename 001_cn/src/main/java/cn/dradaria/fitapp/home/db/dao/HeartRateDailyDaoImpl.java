/*
 * Reads and writes daily heart-rate summary rows in the heartratedaily table through Room's
 * low-level statement API. The constructor builds three statement adapters that bind the same nine
 * columns in one order and differ in their conflict clause or, for the update, an extra key
 * parameter. insert writes a batch through the replacing adapter inside one transaction. query
 * filters rows by date range, upload flag, user and device, and maps each cursor row back into a
 * HeartRateDailyData.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.fitapp.home.data.HeartRateDailyData;

public class HeartRateDailyDaoImpl implements StepDataDao {
  private final RoomDatabase database;
  /**
   * INSERT OR IGNORE skips a row that breaks a uniqueness constraint and keeps the existing row.
   */
  private final EntityInsertionAdapter insertAdapter;
  /**
   * INSERT OR REPLACE deletes the conflicting row and inserts the new one, so re-sending a day's
   * data overwrites it instead of failing.
   */
  private final EntityInsertionAdapter replaceAdapter;
  private final EntityDeletionOrUpdateAdapter updateAdapter;
  public HeartRateDailyDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<HeartRateDailyData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `heartratedaily`(`date`,`min`,`max`,`resting_max`,`resting_min`,`avg`,`device_id`,`uploaded`,`user`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateDailyData value) {
        // Placeholders are 1-based and must follow the column list in the query above; swapping
        // two binds would store values in the wrong columns.
        stmt.bindLong(1, value.getDate());
        stmt.bindLong(2, value.getMin());
        stmt.bindLong(3, value.getMax());
        stmt.bindLong(4, value.getRestingMax());
        stmt.bindLong(5, value.getRestingMin());
        stmt.bindLong(6, value.getAvg());
        // A null device id is stored as SQL NULL through bindNull rather than passed to
        // bindString.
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
      }
    };
    this.replaceAdapter = new EntityInsertionAdapter<HeartRateDailyData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `heartratedaily`(`date`,`min`,`max`,`resting_max`,`resting_min`,`avg`,`device_id`,`uploaded`,`user`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateDailyData value) {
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
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<HeartRateDailyData>(database) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT throws on a constraint violation. The row is found by date and the same
        // date is written back, so an update changes the other columns but never moves a row to
        // another date.
        return "UPDATE OR ABORT `heartratedaily` SET `date` = ?,`min` = ?,`max` = ?,`resting_max` = ?,`resting_min` = ?,`avg` = ?,`device_id` = ?,`uploaded` = ?,`user` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateDailyData value) {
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
        // Parameter 10 feeds the WHERE clause and repeats the date bound at 1; a value with date
        // 20 updates the row whose date is already 20.
        stmt.bindLong(10, value.getDate());
      }
    };
  }

  @Override
  public void insert(final List<HeartRateDailyData> steps) {
    // The last call sits in finally, so it runs even if the batch throws. setTransactionSuccessful() is reached only when
    // replaceAdapter.insert returns normally.
    database.beginTransaction();
    try {
      // Binds and executes each element of steps in turn; an empty list commits a transaction that
      // changes nothing.
      replaceAdapter.insert(steps);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<HeartRateDailyData> query(String userId, String deviceId, int startTime, int endTime, int uploaded) {
    // Placeholder order is start, end, uploaded, user, device. BETWEEN is inclusive, so startTime
    // 20 and endTime 30 match dates 20 through 30, and a startTime above endTime matches nothing.
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM heartratedaily WHERE date BETWEEN ? AND ? AND uploaded = ? AND user = ? AND device_id = ?", 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, uploaded);
    _argIndex = 4;
    // A null userId binds NULL, and user = NULL is never true in SQL, so the list comes back
    // empty; the same holds for deviceId.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 5;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      // Indexes are resolved by name once before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is absent.
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfMin = _cursor.getColumnIndexOrThrow("min");
      final int _cursorIndexOfMax = _cursor.getColumnIndexOrThrow("max");
      final int _cursorIndexOfRestingMax = _cursor.getColumnIndexOrThrow("resting_max");
      final int _cursorIndexOfRestingMin = _cursor.getColumnIndexOrThrow("resting_min");
      final int _cursorIndexOfAvg = _cursor.getColumnIndexOrThrow("avg");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = _cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user");
      final List<HeartRateDailyData> _result = new ArrayList<HeartRateDailyData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HeartRateDailyData _item;
        _item = new cn.dradaria.fitapp.home.data.HeartRateDailyData();
        _item.setDate(_cursor.getInt(_cursorIndexOfDate));
        _item.setMin(_cursor.getInt(_cursorIndexOfMin));
        _item.setMax(_cursor.getInt(_cursorIndexOfMax));
        _item.setRestingMax(_cursor.getInt(_cursorIndexOfRestingMax));
        _item.setRestingMin(_cursor.getInt(_cursorIndexOfRestingMin));
        _item.setAvg(_cursor.getInt(_cursorIndexOfAvg));
        _item.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _item.setUploaded(_cursor.getInt(_cursorIndexOfUploaded));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws; release returns the statement to Room's pool, so it must
      // not be used afterward.
      _cursor.close();
      _statement.release();
    }
  }
}
