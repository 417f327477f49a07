/*
 * Stores and reads sleep records in the `sleep` table through Room's support SQL layer. The
 * constructor builds three statement adapters that bind columns in the same order. Each writes the
 * record's timestamp to `data_id` and turns the segment detail into a string with the shared
 * SleepSegmentConverter. insertAll writes a list through the replacing adapter inside one
 * transaction. The two range queries bind their bounds, walk the cursor and rebuild each
 * SleepData, decoding the detail string with the same converter, so what was encoded on write is
 * decoded on read.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.data.SleepData;
import cn.dradaria.fitapp.home.db.converter.SleepSegmentConverter;

import java.util.ArrayList;
import java.util.List;

public class SleepDaoImpl implements ActivityDailyDao {
  /**
   * Database that supplies the statements, transactions and cursors for every method here.
   */
  private final RoomDatabase __db;

  /**
   * Adapter whose INSERT OR IGNORE keeps an existing conflicting row untouched and drops the new
   * one.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSleepData;

  /**
   * Adapter whose INSERT OR REPLACE deletes a conflicting row and writes the new one; insertAll
   * uses this one.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSleepData_1;

  /**
   * Adapter that updates by `data_id`; OR ABORT makes a constraint failure abort the statement.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSleepData;

  /**
   * One converter instance serves all adapters and queries, so the string format written to
   * `detail` matches what the reads decode.
   */
  private final SleepSegmentConverter __sleepSegmentConverter = new SleepSegmentConverter();

  public SleepDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSleepData = new EntityInsertionAdapter<SleepData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `sleep`(`data_id`,`device_id`,`uploaded`,`user`,`start_time`,`end_time`,`detail`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepData value) {
        // The timestamp fills `data_id`, the column the update adapter later matches on.
        stmt.bindLong(1, value.getTimestamp());
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0 and read back as true when
        // nonzero.
        stmt.bindLong(3, value.getUploaded() ? 1 : 0);
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        stmt.bindLong(5, value.getStartTime());
        stmt.bindLong(6, value.getEndTime());
        final String _tmp;
        // A null encoding becomes SQL NULL in `detail`, and on read that null string is handed
        // back to decode.
        _tmp = __sleepSegmentConverter.encode(value.getDetail());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
      }
    };
    this.__insertionAdapterOfSleepData_1 = new EntityInsertionAdapter<SleepData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sleep`(`data_id`,`device_id`,`uploaded`,`user`,`start_time`,`end_time`,`detail`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepData value) {
        // Same binding order as the ignoring adapter; only the conflict clause differs.
        stmt.bindLong(1, value.getTimestamp());
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        stmt.bindLong(3, value.getUploaded() ? 1 : 0);
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        stmt.bindLong(5, value.getStartTime());
        stmt.bindLong(6, value.getEndTime());
        final String _tmp;
        _tmp = __sleepSegmentConverter.encode(value.getDetail());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
      }
    };
    this.__updateAdapterOfSleepData = new EntityDeletionOrUpdateAdapter<SleepData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `sleep` SET `data_id` = ?,`device_id` = ?,`uploaded` = ?,`user` = ?,`start_time` = ?,`end_time` = ?,`detail` = ? WHERE `data_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepData value) {
        // Positions 1 to 7 mirror the insert adapters, so an update rewrites every column,
        // `data_id` included, with the same timestamp it is looked up by.
        stmt.bindLong(1, value.getTimestamp());
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        stmt.bindLong(3, value.getUploaded() ? 1 : 0);
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        stmt.bindLong(5, value.getStartTime());
        stmt.bindLong(6, value.getEndTime());
        final String _tmp;
        _tmp = __sleepSegmentConverter.encode(value.getDetail());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        // key for the WHERE clause
        stmt.bindLong(8, value.getTimestamp());
      }
    };
  }

  @Override
  public void insertAll(final List<SleepData> sleepList) {
    // The whole list goes into one transaction: if any row throws, setTransactionSuccessful is
    // skipped and endTransaction in finally rolls back every row written so far.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSleepData_1.insert(sleepList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SleepData> getInRangeByUser(final String userid, final long bs, final long be) {
    // Selects rows that overlap [bs, be]. AND binds tighter than OR, so the three tests are: the
    // start falls inside, the end falls inside, or the record spans the window. The parentheses
    // make the user filter apply to all three. With bs=100 and be=200, a record of 150–300 matches
    // the first test, 50–150 the second, 50–300 the third, and 10–90 none. BETWEEN is inclusive at
    // both ends.
    final String _sql = "SELECT * FROM sleep WHERE (start_time BETWEEN ? AND ? OR end_time BETWEEN ? AND ? OR start_time <= ? AND end_time >= ?) AND user = ?";
    // Acquired statements come from Room's pool and must be released, which the finally block
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    _statement.bindLong(1, bs);
    _statement.bindLong(2, be);
    _statement.bindLong(3, bs);
    _statement.bindLong(4, be);
    _statement.bindLong(5, bs);
    _statement.bindLong(6, be);
    // A null user binds NULL, and `user = NULL` is never true in SQL, so the query returns an
    // empty list rather than rows for all users.
    if (userid == null) {
      _statement.bindNull(7);
    } else {
      _statement.bindString(7, userid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column, so a
      // schema mismatch fails here before any row is read.
      final int _cursorIndexOfDataId = _cursor.getColumnIndexOrThrow("data_id");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = _cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("detail");
      // Presized to the row count; an empty cursor yields an empty list, never null.
      final List<SleepData> _result = new ArrayList<SleepData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SleepData _item;
        _item = new SleepData();
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfDataId));
        _item.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _item.setUploaded(_cursor.getInt(_cursorIndexOfUploaded) != 0);
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDetail);
        _item.setDetail(__sleepSegmentConverter.decode(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement frees both even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SleepData> getInRangeByUserAndKind(final String userid, final long bs,
      final long be, final int kind) {
    // Unlike getInRangeByUser, only start_time is tested against the range, so a record that
    // starts before bs is excluded even if it runs into the window.
    final String _sql = "SELECT * FROM sleep WHERE start_time BETWEEN ? AND ? AND uploaded = ? AND user = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, bs);
    _statement.bindLong(2, be);
    // kind is compared with the uploaded column, which the insert adapters write as 1 or 0, so
    // kind 1 selects records stored with uploaded true and kind 0 those stored false.
    _statement.bindLong(3, kind);
    if (userid == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, userid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDataId = _cursor.getColumnIndexOrThrow("data_id");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = _cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("detail");
      final List<SleepData> _result = new ArrayList<SleepData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SleepData _item;
        _item = new SleepData();
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfDataId));
        _item.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _item.setUploaded(_cursor.getInt(_cursorIndexOfUploaded) != 0);
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDetail);
        _item.setDetail(__sleepSegmentConverter.decode(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
