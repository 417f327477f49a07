/*
 * Room data access for the sleepdaily table, written by hand. The constructor builds insert,
 * replace and update adapters on one RoomDatabase. getInRange reads matching rows through a pooled
 * query and a Cursor, and insertAll writes a list through the replace adapter in one transaction.
 * All three adapters bind the same eleven columns in one order and encode detail with a shared
 * SleepDetailConverter, which getInRange also uses to decode it. Each method opens and closes its
 * own statement, cursor or transaction, so the calls can come in any order.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.fitapp.home.data.SleepDailyData;
import cn.dradaria.fitapp.home.db.converter.SleepDetailConverter;

public class SleepDailyDaoImpl  implements SleepDailyDao {
  /**
   * Every transaction and cursor here comes from this database, and the adapters are built on it
   * too.
   */
  private final RoomDatabase database;

  /**
   * Uses INSERT OR IGNORE: a row that hits a constraint conflict is skipped and the stored row
   * stays.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Uses INSERT OR REPLACE: a conflicting stored row is removed and the new one written. insertAll
   * uses this adapter.
   */
  private final EntityInsertionAdapter replaceAdapter;

  /**
   * Updates by date alone and overwrites every column, date included. Placeholder 12 keeps the
   * date unchanged.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Shared by every bind method and by getInRange, so detail is encoded and decoded by the same
   * converter instance.
   */
  private final SleepDetailConverter detailConverter = new SleepDetailConverter();

  public SleepDailyDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<SleepDailyData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `sleepdaily`(`date`,`device_id`,`uploaded`,`user`,`sleep_duration`,`awake_duration`,`deep_sleep_duration`,`light_sleep_duration`,`start_time`,`end_time`,`detail`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepDailyData value) {
        // Placeholders 1 to 11 follow the column list of the INSERT. The two must change together,
        // or values land in the wrong columns.
        stmt.bindLong(1, value.getDate());
        // device_id and user are the nullable strings here. A null goes through bindNull instead
        // of bindString and is stored as SQL NULL.
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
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
        // start_time and end_time are bound with bindLong and read back with getLong in
        // getInRange. The durations are read back with getInt.
        stmt.bindLong(9, value.getStartTime());
        stmt.bindLong(10, value.getEndTime());
        // A null encoding stores SQL NULL in detail. Otherwise the encoded text is stored.
        final String detail = detailConverter.encode(value.getDetail());
        if (detail == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, detail);
        }
      }
    };
    this.replaceAdapter = new EntityInsertionAdapter<SleepDailyData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sleepdaily`(`date`,`device_id`,`uploaded`,`user`,`sleep_duration`,`awake_duration`,`deep_sleep_duration`,`light_sleep_duration`,`start_time`,`end_time`,`detail`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepDailyData value) {
        // Binds exactly as the ignore adapter does. The two differ only in their conflict clause.
        stmt.bindLong(1, value.getDate());
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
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
        stmt.bindLong(9, value.getStartTime());
        stmt.bindLong(10, value.getEndTime());
        final String detail = detailConverter.encode(value.getDetail());
        if (detail == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, detail);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<SleepDailyData>(database) {
      @Override
      public String createQuery() {
        // Twelve placeholders: eleven SET values, then the date for the WHERE. Rows are matched by
        // date alone, without user or device.
        return "UPDATE OR ABORT `sleepdaily` SET `date` = ?,`device_id` = ?,`uploaded` = ?,`user` = ?,`sleep_duration` = ?,`awake_duration` = ?,`deep_sleep_duration` = ?,`light_sleep_duration` = ?,`start_time` = ?,`end_time` = ?,`detail` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SleepDailyData value) {
        stmt.bindLong(1, value.getDate());
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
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
        stmt.bindLong(9, value.getStartTime());
        stmt.bindLong(10, value.getEndTime());
        final String detail = detailConverter.encode(value.getDetail());
        if (detail == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, detail);
        }
        // Repeats the date so the WHERE finds the stored row this value came from.
        stmt.bindLong(12, value.getDate());
      }
    };
  }

  @Override
  public List<SleepDailyData> getInRange(String userId, String deviceId, int start, int end, int uploaded) {
    final String _sql = "SELECT * FROM sleepdaily WHERE date BETWEEN ? AND ? AND uploaded = ? AND user = ? AND device_id = ?";
    // A pooled statement for five arguments, returned to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // Arguments are bound in placeholder order, not parameter order: start, end, uploaded, then
    // userId and deviceId. For start 10, end 20 and uploaded 0, a row with date 15 and uploaded 0
    // matches, and one with date 21 does not.
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    _argIndex = 3;
    _statement.bindLong(_argIndex, uploaded);
    _argIndex = 4;
    // A null userId or deviceId binds NULL. Since an equality test with NULL is never true in SQL,
    // such a call returns an empty list.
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
      // Indexes are resolved by name once, before the loop. A missing column throws from
      // getColumnIndexOrThrow.
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = _cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfSleepDuration = _cursor.getColumnIndexOrThrow("sleep_duration");
      final int _cursorIndexOfAwakeDuration = _cursor.getColumnIndexOrThrow("awake_duration");
      final int _cursorIndexOfDeepSleepDuration = _cursor.getColumnIndexOrThrow("deep_sleep_duration");
      final int _cursorIndexOfLightSleepDuration = _cursor.getColumnIndexOrThrow("light_sleep_duration");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("detail");
      // Presized to the row count. With no match the list is empty, not null.
      final List<SleepDailyData> _result = new ArrayList<SleepDailyData>(_cursor.getCount());
      // moveToNext starts before the first row, so every row is visited once and the loop ends
      // after the last.
      while(_cursor.moveToNext()) {
        final SleepDailyData _item;
        _item = new SleepDailyData();
        _item.setDate(_cursor.getInt(_cursorIndexOfDate));
        _item.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _item.setUploaded(_cursor.getInt(_cursorIndexOfUploaded));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setSleepDuration(_cursor.getInt(_cursorIndexOfSleepDuration));
        _item.setAwakeDuration(_cursor.getInt(_cursorIndexOfAwakeDuration));
        _item.setDeepSleepDuration(_cursor.getInt(_cursorIndexOfDeepSleepDuration));
        _item.setLightSleepDuration(_cursor.getInt(_cursorIndexOfLightSleepDuration));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        final String _tmp;
        // The detail text, possibly NULL, is turned back into an object by the converter that
        // wrote it.
        _tmp = _cursor.getString(_cursorIndexOfDetail);
        _item.setDetail(detailConverter.decode(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws: the cursor is closed first, then the statement goes back to
      // the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<SleepDailyData> records) {
    // The whole list goes to the replace adapter in one call inside the transaction. If that call throws,
    // setTransactionSuccessful is skipped while endTransaction still runs.
    database.beginTransaction();
    try {
      // Each record is written with INSERT OR REPLACE. A record that conflicts with a stored row,
      // or with an earlier record in the same list, replaces it. An empty list writes nothing but
      // still commits.
      replaceAdapter.insert(records);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
