/*
 * Stores and loads individual heart-rate samples in the heart_rate table through Room's statement
 * API, implementing the time-range lookup of HeartRateDao. The constructor prepares ignore,
 * replace and update adapters that bind the same seven columns in one order, with the sample's
 * timestamp serving as data_id. queryByTimeRange binds the bounds and user, then turns each cursor
 * row into a HeartRateData, converting the upload flag between boolean and integer.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.fitapp.home.data.HeartRateData;

public class HeartRateDaoImpl implements HeartRateDao {
  private final RoomDatabase database;
  /**
   * INSERT OR IGNORE keeps the existing row when a new sample conflicts with a uniqueness
   * constraint.
   */
  private final EntityInsertionAdapter insertAdapter;
  /**
   * INSERT OR REPLACE drops the conflicting row and stores the new sample in its place.
   */
  private final EntityInsertionAdapter replaceAdapter;
  private final EntityDeletionOrUpdateAdapter updateAdapter;
  public HeartRateDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<HeartRateData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `heart_rate`(`data_id`,`device_id`,`uploaded`,`user`,`start_time`,`value`,`type`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateData value) {
        // data_id is filled from getTimestamp, and the read path maps data_id back through
        // setTimestamp, so the two must stay paired.
        stmt.bindLong(1, value.getTimestamp());
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        final int _tmp;
        // SQLite has no boolean type, so uploaded is stored as 1 for true and 0 for false.
        _tmp = value.getUploaded() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        stmt.bindLong(5, value.getStartTime());
        stmt.bindLong(6, value.getValue());
        stmt.bindLong(7, value.getType());
      }
    };
    this.replaceAdapter = new EntityInsertionAdapter<HeartRateData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `heart_rate`(`data_id`,`device_id`,`uploaded`,`user`,`start_time`,`value`,`type`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateData value) {
        stmt.bindLong(1, value.getTimestamp());
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        final int _tmp;
        _tmp = value.getUploaded() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        stmt.bindLong(5, value.getStartTime());
        stmt.bindLong(6, value.getValue());
        stmt.bindLong(7, value.getType());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<HeartRateData>(database) {
      @Override
      public String createQuery() {
        // Matches the row by data_id and writes the same timestamp back, so an update changes the
        // other six columns but never the id; UPDATE OR ABORT throws on a constraint violation.
        return "UPDATE OR ABORT `heart_rate` SET `data_id` = ?,`device_id` = ?,`uploaded` = ?,`user` = ?,`start_time` = ?,`value` = ?,`type` = ? WHERE `data_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateData value) {
        stmt.bindLong(1, value.getTimestamp());
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        final int _tmp;
        _tmp = value.getUploaded() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        stmt.bindLong(5, value.getStartTime());
        stmt.bindLong(6, value.getValue());
        stmt.bindLong(7, value.getType());
        // Parameter 8 is the WHERE key and repeats the timestamp bound at 1.
        stmt.bindLong(8, value.getTimestamp());
      }
    };
  }

  @Override
  public List<HeartRateData> queryByTimeRange(String userId, long startTime, long endTime) {
    // Placeholders run start, end, user, unlike the method's parameter order, so the binds follow
    // the SQL. Bounds are inclusive: startTime 1000 and endTime 2000 include a sample starting at
    // exactly 2000.
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM heart_rate WHERE start_time BETWEEN ? AND ? AND user = ?", 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 3;
    // A null userId binds NULL; user = NULL never holds in SQL, so the result is then empty.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      // getColumnIndexOrThrow throws if the table lacks any of these columns.
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("data_id");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = _cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<HeartRateData> _result = new ArrayList<HeartRateData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HeartRateData _item;
        _item = new cn.dradaria.fitapp.home.data.HeartRateData();
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUploaded);
        // Any nonzero stored value, not only 1, becomes true.
        _item.setUploaded(_tmp != 0);
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setValue(_cursor.getInt(_cursorIndexOfValue));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on exception; after release the pooled statement must not be touched
      // again.
      _cursor.close();
      _statement.release();
    }
  }
}
