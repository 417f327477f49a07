/*
 * Stores and reads hourly heart-rate rows in the heartratehour table through Room's low-level
 * statement and cursor API. The constructor builds three adapters over the shared RoomDatabase: an
 * insert that ignores conflicts, an insert that replaces them, and an update keyed on date;
 * insertDetails writes through the replacing one inside a transaction. Both query methods follow
 * one path: build the SQL, bind placeholders by position, run it through database.query, copy each
 * cursor row into a new HeartRateHourData, then close the cursor and release the statement. All
 * three adapters list the same twelve columns in the same order, and the queries map those columns
 * back by name, so the bind positions and the cursor mapping must change together.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.data.HeartRateHourData;

import java.util.ArrayList;
import java.util.List;

public class HeartRateHourDaoImpl implements HeartRateDetailDao {
  /**
   * Shared database handle; every query and transaction in this class goes through it.
   */
  private final RoomDatabase database;

  /**
   * Adapter whose statement uses INSERT OR IGNORE, so a row that clashes on a unique key is
   * skipped and the stored row is kept unchanged.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Adapter whose statement uses INSERT OR REPLACE: a clashing row is deleted and the new one
   * written in its place. insertDetails writes through this one.
   */
  private final EntityInsertionAdapter replaceAdapter;

  /**
   * Adapter for UPDATE OR ABORT; a constraint error undoes that statement's changes and the call
   * throws.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Each adapter is created once here and reused; it takes its SQL from createQuery() and calls
   * bind() once for each entity it writes.
   */
  public HeartRateHourDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<HeartRateHourData>(database) {
      @Override
      public String createQuery() {
        // Twelve placeholders, filled by bind() below in this exact column order; the column list
        // and the bind positions must stay aligned.
        return "INSERT OR IGNORE INTO `heartratehour`(`date`,`min`,`max`,`resting_max`,`resting_min`,`avg`,`resting_avg`,`device_id`,`uploaded`,`user`,`data_count`,`resting_count`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateHourData value) {
        // Positions are 1-based and follow the column list in createQuery() one to one.
        stmt.bindLong(1, value.getDate());
        stmt.bindLong(2, value.getMin());
        stmt.bindLong(3, value.getMax());
        stmt.bindLong(4, value.getRestingMax());
        stmt.bindLong(5, value.getRestingMin());
        stmt.bindLong(6, value.getAvg());
        // Column 7 is resting_avg but takes getCalorie(), and column 12, resting_count, takes
        // getStepCount(); the queries read those columns back through setCalorie and setStepCount,
        // so the pairing holds in both directions.
        stmt.bindLong(7, value.getCalorie());
        // A missing device id is stored as SQL NULL instead of being passed to bindString.
        if (value.getDeviceId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDeviceId());
        }
        stmt.bindLong(9, value.getUploaded());
        if (value.getUserId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserId());
        }
        stmt.bindLong(11, value.getCount());
        stmt.bindLong(12, value.getStepCount());
      }
    };
    // Same column list and bindings as the insert adapter above; only the conflict clause differs.
    this.replaceAdapter = new EntityInsertionAdapter<HeartRateHourData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `heartratehour`(`date`,`min`,`max`,`resting_max`,`resting_min`,`avg`,`resting_avg`,`device_id`,`uploaded`,`user`,`data_count`,`resting_count`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateHourData value) {
        stmt.bindLong(1, value.getDate());
        stmt.bindLong(2, value.getMin());
        stmt.bindLong(3, value.getMax());
        stmt.bindLong(4, value.getRestingMax());
        stmt.bindLong(5, value.getRestingMin());
        stmt.bindLong(6, value.getAvg());
        stmt.bindLong(7, value.getCalorie());
        if (value.getDeviceId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDeviceId());
        }
        stmt.bindLong(9, value.getUploaded());
        if (value.getUserId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserId());
        }
        stmt.bindLong(11, value.getCount());
        stmt.bindLong(12, value.getStepCount());
      }
    };
    // Rewrites every column of the row whose date matches the entity's own date.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<HeartRateHourData>(database) {
      @Override
      public String createQuery() {
        // The WHERE clause matches on date alone, so user and device play no part in choosing the
        // row that is updated.
        return "UPDATE OR ABORT `heartratehour` SET `date` = ?,`min` = ?,`max` = ?,`resting_max` = ?,`resting_min` = ?,`avg` = ?,`resting_avg` = ?,`device_id` = ?,`uploaded` = ?,`user` = ?,`data_count` = ?,`resting_count` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateHourData value) {
        stmt.bindLong(1, value.getDate());
        stmt.bindLong(2, value.getMin());
        stmt.bindLong(3, value.getMax());
        stmt.bindLong(4, value.getRestingMax());
        stmt.bindLong(5, value.getRestingMin());
        stmt.bindLong(6, value.getAvg());
        stmt.bindLong(7, value.getCalorie());
        if (value.getDeviceId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDeviceId());
        }
        stmt.bindLong(9, value.getUploaded());
        if (value.getUserId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserId());
        }
        stmt.bindLong(11, value.getCount());
        stmt.bindLong(12, value.getStepCount());
        // The thirteenth placeholder is the WHERE key; it repeats getDate(), so the date column is
        // set to the value it already has.
        stmt.bindLong(13, value.getDate());
      }
    };
  }

  /**
   * Returns every row for one user and device whose date lies in [start, end]; the list is empty,
   * not null, when nothing matches.
   */
  @Override
  public List<HeartRateHourData> queryDetails(String userId, String deviceId, int start,
      int end) {
    // BETWEEN includes both ends: start 10 and end 12 match dates 10, 11 and 12, and if start is
    // greater than end no row matches.
    final String _sql = "SELECT * FROM heartratehour WHERE date BETWEEN ? AND ? "
        + " AND user = ? " + " AND device_id = ?";
    // The second argument is the placeholder count and must equal the number of ? marks in the
    // SQL, here four.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, start);
    _statement.bindLong(2, end);
    // A null id binds NULL, and in SQL user = NULL is never true, so a null userId or deviceId
    // yields an empty list.
    if (userId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, userId);
    }
    if (deviceId == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, deviceId);
    }
    // Runs the query; the cursor must be closed after use, which the finally block below takes
    // care of.
    final Cursor _cursor = database.query(_statement);
    try {
      // Columns are looked up by name once before the loop; a missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfMin = _cursor.getColumnIndexOrThrow("min");
      final int _cursorIndexOfMax = _cursor.getColumnIndexOrThrow("max");
      final int _cursorIndexOfRestingMax = _cursor.getColumnIndexOrThrow("resting_max");
      final int _cursorIndexOfRestingMin = _cursor.getColumnIndexOrThrow("resting_min");
      final int _cursorIndexOfAvg = _cursor.getColumnIndexOrThrow("avg");
      // The resting_avg column is read into the calorie field, mirroring position 7 in the
      // adapters.
      final int _cursorIndexOfCalorie = _cursor.getColumnIndexOrThrow("resting_avg");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = _cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("data_count");
      final int _cursorIndexOfStepCount = _cursor.getColumnIndexOrThrow("resting_count");
      // Pre-sized to the row count so adding the rows never has to grow the list.
      final List<HeartRateHourData> _result = new ArrayList<HeartRateHourData>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // returns false after the last.
      while (_cursor.moveToNext()) {
        final HeartRateHourData _item;
        _item = new HeartRateHourData();
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final int _tmpMin;
        _tmpMin = _cursor.getInt(_cursorIndexOfMin);
        _item.setMin(_tmpMin);
        final int _tmpMax;
        _tmpMax = _cursor.getInt(_cursorIndexOfMax);
        _item.setMax(_tmpMax);
        final int _tmpRestingMax;
        _tmpRestingMax = _cursor.getInt(_cursorIndexOfRestingMax);
        _item.setRestingMax(_tmpRestingMax);
        final int _tmpRestingMin;
        _tmpRestingMin = _cursor.getInt(_cursorIndexOfRestingMin);
        _item.setRestingMin(_tmpRestingMin);
        final int _tmpAvg;
        _tmpAvg = _cursor.getInt(_cursorIndexOfAvg);
        _item.setAvg(_tmpAvg);
        final int _tmpCalorie;
        _tmpCalorie = _cursor.getInt(_cursorIndexOfCalorie);
        _item.setCalorie(_tmpCalorie);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpUploaded;
        _tmpUploaded = _cursor.getInt(_cursorIndexOfUploaded);
        _item.setUploaded(_tmpUploaded);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        final int _tmpStepCount;
        _tmpStepCount = _cursor.getInt(_cursorIndexOfStepCount);
        _item.setStepCount(_tmpStepCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and release() is called on the statement even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same as queryDetails, but keeps only rows whose uploaded column equals the given value; for
   * example uploaded 0 returns just the rows stored with uploaded = 0.
   */
  @Override
  public List<HeartRateHourData> queryDetailsFiltered(String userId, String deviceId,
      int start, int end, int uploaded) {
    // Placeholders run user, uploaded, device, which is not the order of the method parameters;
    // the binds below follow the SQL order.
    final String _sql = "SELECT * FROM heartratehour WHERE date BETWEEN ? AND ? "
        + " AND user = ?" + " AND uploaded = ?" + " AND device_id = ?";
    // Five placeholders, so exactly five binds follow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    _statement.bindLong(1, start);
    _statement.bindLong(2, end);
    if (userId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, userId);
    }
    // Position 4 is the uploaded filter, placed between user and device to match the SQL string.
    _statement.bindLong(4, uploaded);
    if (deviceId == null) {
      _statement.bindNull(5);
    } else {
      _statement.bindString(5, deviceId);
    }
    // Cursor and statement are both freed in the finally block, even if mapping a row throws.
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfMin = _cursor.getColumnIndexOrThrow("min");
      final int _cursorIndexOfMax = _cursor.getColumnIndexOrThrow("max");
      final int _cursorIndexOfRestingMax = _cursor.getColumnIndexOrThrow("resting_max");
      final int _cursorIndexOfRestingMin = _cursor.getColumnIndexOrThrow("resting_min");
      final int _cursorIndexOfAvg = _cursor.getColumnIndexOrThrow("avg");
      // As in queryDetails, resting_avg feeds the calorie field and resting_count the step count.
      final int _cursorIndexOfCalorie = _cursor.getColumnIndexOrThrow("resting_avg");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = _cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("data_count");
      final int _cursorIndexOfStepCount = _cursor.getColumnIndexOrThrow("resting_count");
      final List<HeartRateHourData> _result = new ArrayList<HeartRateHourData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HeartRateHourData _item;
        _item = new HeartRateHourData();
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final int _tmpMin;
        _tmpMin = _cursor.getInt(_cursorIndexOfMin);
        _item.setMin(_tmpMin);
        final int _tmpMax;
        _tmpMax = _cursor.getInt(_cursorIndexOfMax);
        _item.setMax(_tmpMax);
        final int _tmpRestingMax;
        _tmpRestingMax = _cursor.getInt(_cursorIndexOfRestingMax);
        _item.setRestingMax(_tmpRestingMax);
        final int _tmpRestingMin;
        _tmpRestingMin = _cursor.getInt(_cursorIndexOfRestingMin);
        _item.setRestingMin(_tmpRestingMin);
        final int _tmpAvg;
        _tmpAvg = _cursor.getInt(_cursorIndexOfAvg);
        _item.setAvg(_tmpAvg);
        final int _tmpCalorie;
        _tmpCalorie = _cursor.getInt(_cursorIndexOfCalorie);
        _item.setCalorie(_tmpCalorie);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpUploaded;
        _tmpUploaded = _cursor.getInt(_cursorIndexOfUploaded);
        _item.setUploaded(_tmpUploaded);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        final int _tmpStepCount;
        _tmpStepCount = _cursor.getInt(_cursorIndexOfStepCount);
        _item.setStepCount(_tmpStepCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertDetails(List<HeartRateHourData> details) {
    // Writes the whole list with the replace adapter, so rows that clash on a unique key are
    // overwritten. setTransactionSuccessful() is reached only when the write returns normally, while endTransaction() runs in every
    // case, including when it throws.
    database.beginTransaction();
    try {
      // The whole list goes through one transaction, so if any row fails the earlier rows of the
      // same call are rolled back as well.
      replaceAdapter.insert(details);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

}
