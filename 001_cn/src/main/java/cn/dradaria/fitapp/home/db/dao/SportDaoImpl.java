/*
 * Implements SportDataDao with hand-written SQL for the sport table. For writes, the eighteen
 * fields of a SportData are bound to positional parameters. For reads, each query binds its
 * filters, walks the returned cursor and copies every column back into new SportData objects. The
 * constructor builds two insertion adapters that bind the same columns and differ only in their
 * conflict clause; insert goes through the replacing one inside a transaction. Each query closes
 * its cursor and releases its pooled query object in a finally block, so results are fully built
 * before they are returned.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.data.SportData;

import java.util.ArrayList;
import java.util.List;

public class SportDaoImpl implements SportDataDao {
  /**
   * Room database that supplies the transaction calls used by insert and the cursors read by every
   * query; the same instance is handed to both adapters.
   */
  private final RoomDatabase database;

  /**
   * Adapter whose statement uses INSERT OR IGNORE: a row that breaks a uniqueness constraint is
   * dropped and the stored row stays unchanged.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Adapter whose statement uses INSERT OR REPLACE: a conflicting stored row is deleted and the
   * new row is written in its place.
   */
  private final EntityInsertionAdapter replaceAdapter;

  /**
   * Only stores the database and builds the two adapters here; no SQL runs until insert or a query
   * is called.
   */
  public SportDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<SportData>(database) {
      @Override
      public String createQuery() {
        // The order of this column list fixes the parameter numbers used in bind: data_id is 1 and
        // trace_file_md5 is 18. Adding a column means adding a placeholder and renumbering every
        // later bind call. The column avg_heart_rage is used as it stands.
        return "INSERT OR IGNORE INTO `sport`(`data_id`,`device_id`,`uploaded`,`user`,`type`,`start_time`,`end_time`,`target_type`,`target_value`,`miles`,`duration`,`calorie`,`avg_heart_rage`,`step_count`,`trace_file_path`,`fid`,`trace_file_size`,`trace_file_md5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SportData value) {
        // data_id is filled from getTimestamp, and the queries write data_id back through
        // setTimestamp, so the timestamp is the row's id both ways.
        stmt.bindLong(1, value.getTimestamp());
        // Each nullable string is checked first because the platform's bindString rejects a null
        // value; bindNull stores SQL NULL instead.
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        // Booleans are stored as 1 or 0; the queries read the column back as true for any non-zero
        // value.
        stmt.bindLong(3, value.getUploaded() ? 1 : 0);
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        stmt.bindLong(6, value.getStartTime());
        stmt.bindLong(7, value.getEndTime());
        if (value.getTargetType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTargetType());
        }
        stmt.bindLong(9, value.getTargetValue());
        stmt.bindLong(10, value.getMiles());
        stmt.bindLong(11, value.getDuration());
        stmt.bindLong(12, value.getCalorie());
        // The average heart rate is written as a double but read back with getFloat, so only float
        // precision survives a round trip.
        stmt.bindDouble(13, value.getAvgHeartRate());
        stmt.bindLong(14, value.getStepCount());
        if (value.getTraceFilePath() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTraceFilePath());
        }
        if (value.getFid() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFid());
        }
        stmt.bindLong(17, value.getTraceFileSize());
        if (value.getTraceFileMd5() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTraceFileMd5());
        }
      }
    };
    // Binds the same eighteen columns in the same order as the ignoring adapter; if the two bind
    // methods diverge, the same SportData would be stored differently depending on which adapter
    // writes it.
    this.replaceAdapter = new EntityInsertionAdapter<SportData>(database) {
      @Override
      public String createQuery() {
        // Same column list as the ignoring statement; only the conflict clause differs.
        return "INSERT OR REPLACE INTO `sport`(`data_id`,`device_id`,`uploaded`,`user`,`type`,`start_time`,`end_time`,`target_type`,`target_value`,`miles`,`duration`,`calorie`,`avg_heart_rage`,`step_count`,`trace_file_path`,`fid`,`trace_file_size`,`trace_file_md5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SportData value) {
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
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        stmt.bindLong(6, value.getStartTime());
        stmt.bindLong(7, value.getEndTime());
        if (value.getTargetType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTargetType());
        }
        stmt.bindLong(9, value.getTargetValue());
        stmt.bindLong(10, value.getMiles());
        stmt.bindLong(11, value.getDuration());
        stmt.bindLong(12, value.getCalorie());
        stmt.bindDouble(13, value.getAvgHeartRate());
        stmt.bindLong(14, value.getStepCount());
        if (value.getTraceFilePath() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTraceFilePath());
        }
        if (value.getFid() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFid());
        }
        stmt.bindLong(17, value.getTraceFileSize());
        if (value.getTraceFileMd5() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTraceFileMd5());
        }
      }
    };
  }

  @Override
  public void insert(SportData data) {
    // If replaceAdapter.insert throws, setTransactionSuccessful is skipped and endTransaction
    // rolls the write back; on success the row is committed when the transaction ends.
    database.beginTransaction();
    try {
      // Because of OR REPLACE, inserting a SportData whose key is already stored overwrites that
      // row instead of failing or adding a second one.
      replaceAdapter.insert(data);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public SportData queryOne(String userId, long dataId) {
    // The query object is taken from a pool sized for two arguments and returned by release in the
    // finally block. data_id is compared with IS, which also matches a NULL argument, but dataId
    // is a primitive and never null. With a null userId, user = NULL is never true, so no row
    // matches and the method returns null.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM sport WHERE data_id IS ? AND user = ?", 2);
    int _argIndex = 1;
    sql.bindLong(_argIndex, dataId);
    _argIndex = 2;
    if (userId == null) {
      sql.bindNull(_argIndex);
    } else {
      sql.bindString(_argIndex, userId);
    }
    // Runs the query synchronously on the calling thread; the cursor must be closed, which the
    // finally block does.
    final Cursor cursor = database.query(sql);
    try {
      // Column positions are looked up once by name. getColumnIndexOrThrow throws
      // IllegalArgumentException when a column is absent, so a renamed column fails here instead
      // of silently reading the wrong field.
      final int _cursorIndexOfDataId = cursor.getColumnIndexOrThrow("data_id");
      final int _cursorIndexOfDeviceId = cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUser = cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfStartTime = cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfTargetType = cursor.getColumnIndexOrThrow("target_type");
      final int _cursorIndexOfTargetValue = cursor.getColumnIndexOrThrow("target_value");
      final int _cursorIndexOfMiles = cursor.getColumnIndexOrThrow("miles");
      final int _cursorIndexOfDuration = cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfCalorie = cursor.getColumnIndexOrThrow("calorie");
      final int _cursorIndexOfAvgHeartRage = cursor.getColumnIndexOrThrow("avg_heart_rage");
      final int _cursorIndexOfStepCount = cursor.getColumnIndexOrThrow("step_count");
      final int _cursorIndexOfTraceFilePath = cursor.getColumnIndexOrThrow("trace_file_path");
      final int _cursorIndexOfFid = cursor.getColumnIndexOrThrow("fid");
      final int _cursorIndexOfTraceFileSize = cursor.getColumnIndexOrThrow("trace_file_size");
      final int _cursorIndexOfTraceFileMd5 = cursor.getColumnIndexOrThrow("trace_file_md5");
      final SportData _result;
      // Only the first matching row is read; further matches are ignored. No match yields null
      // instead of an empty object.
      if(cursor.moveToFirst()) {
        _result = new SportData();
        final long _tmpDataId;
        _tmpDataId = cursor.getLong(_cursorIndexOfDataId);
        _result.setTimestamp(_tmpDataId);
        final String _tmpDeviceId;
        _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final boolean _tmpUploaded;
        // Any non-zero stored value reads as true, matching the 1 or 0 written by the adapters.
        _tmpUploaded = cursor.getInt(_cursorIndexOfUploaded) != 0;
        _result.setUploaded(_tmpUploaded);
        final String _tmpUser;
        _tmpUser = cursor.getString(_cursorIndexOfUser);
        _result.setUserId(_tmpUser);
        final String _tmpType;
        _tmpType = cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final long _tmpStartTime;
        _tmpStartTime = cursor.getLong(_cursorIndexOfStartTime);
        _result.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = cursor.getLong(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final String _tmpTargetType;
        _tmpTargetType = cursor.getString(_cursorIndexOfTargetType);
        _result.setTargetType(_tmpTargetType);
        final int _tmpTargetValue;
        _tmpTargetValue = cursor.getInt(_cursorIndexOfTargetValue);
        _result.setTargetValue(_tmpTargetValue);
        final int _tmpMiles;
        _tmpMiles = cursor.getInt(_cursorIndexOfMiles);
        _result.setMiles(_tmpMiles);
        final int _tmpDuration;
        _tmpDuration = cursor.getInt(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final int _tmpCalorie;
        _tmpCalorie = cursor.getInt(_cursorIndexOfCalorie);
        _result.setCalorie(_tmpCalorie);
        final float _tmpAvgHeartRage;
        // Read as float to fit setAvgHeartRate; a value stored as a double loses its extra digits
        // here.
        _tmpAvgHeartRage = cursor.getFloat(_cursorIndexOfAvgHeartRage);
        _result.setAvgHeartRate(_tmpAvgHeartRage);
        final int _tmpStepCount;
        _tmpStepCount = cursor.getInt(_cursorIndexOfStepCount);
        _result.setStepCount(_tmpStepCount);
        final String _tmpTraceFilePath;
        _tmpTraceFilePath = cursor.getString(_cursorIndexOfTraceFilePath);
        _result.setTraceFilePath(_tmpTraceFilePath);
        final String _tmpFid;
        _tmpFid = cursor.getString(_cursorIndexOfFid);
        _result.setFid(_tmpFid);
        final long _tmpTraceFileSize;
        // Trace file size is read as long, matching the bindLong used when writing it.
        _tmpTraceFileSize = cursor.getLong(_cursorIndexOfTraceFileSize);
        _result.setTraceFileSize(_tmpTraceFileSize);
        final String _tmpTraceFileMd5;
        _tmpTraceFileMd5 = cursor.getString(_cursorIndexOfTraceFileMd5);
        _result.setTraceFileMd5(_tmpTraceFileMd5);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool; after release the query
      // object may be reused, so it must not be touched again.
      cursor.close();
      sql.release();
    }
  }

  @Override
  public List<SportData> queryBetween(String userId, long start, long end) {
    // BETWEEN includes both ends: with start 100 and end 200, rows whose start_time is 100 or 200
    // are returned. If start is greater than end, nothing matches. The fid = '' test keeps only
    // rows whose fid is stored as an empty string; rows with a null fid or any other fid are left
    // out, since NULL = '' is never true.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM sport WHERE start_time BETWEEN ? AND ? AND fid = '' AND user = ?", 3);
    int _argIndex = 1;
    // Parameters are numbered from 1 in the order of the placeholders: start, end, then user.
    sql.bindLong(_argIndex, start);
    _argIndex = 2;
    sql.bindLong(_argIndex, end);
    _argIndex = 3;
    // A null userId binds NULL, which matches no row, so the result is an empty list.
    if (userId == null) {
      sql.bindNull(_argIndex);
    } else {
      sql.bindString(_argIndex, userId);
    }
    // Executes on the calling thread and returns every matching row through the cursor.
    final Cursor cursor = database.query(sql);
    try {
      final int _cursorIndexOfDataId = cursor.getColumnIndexOrThrow("data_id");
      final int _cursorIndexOfDeviceId = cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUser = cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfStartTime = cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfTargetType = cursor.getColumnIndexOrThrow("target_type");
      final int _cursorIndexOfTargetValue = cursor.getColumnIndexOrThrow("target_value");
      final int _cursorIndexOfMiles = cursor.getColumnIndexOrThrow("miles");
      final int _cursorIndexOfDuration = cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfCalorie = cursor.getColumnIndexOrThrow("calorie");
      final int _cursorIndexOfAvgHeartRage = cursor.getColumnIndexOrThrow("avg_heart_rage");
      final int _cursorIndexOfStepCount = cursor.getColumnIndexOrThrow("step_count");
      final int _cursorIndexOfTraceFilePath = cursor.getColumnIndexOrThrow("trace_file_path");
      final int _cursorIndexOfFid = cursor.getColumnIndexOrThrow("fid");
      final int _cursorIndexOfTraceFileSize = cursor.getColumnIndexOrThrow("trace_file_size");
      final int _cursorIndexOfTraceFileMd5 = cursor.getColumnIndexOrThrow("trace_file_md5");
      // Sized from the row count; with no rows the method returns an empty list, never null.
      final List<SportData> _result = new ArrayList<SportData>(cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row once, in the order
      // the database returns them.
      while(cursor.moveToNext()) {
        final SportData _item;
        _item = new SportData();
        final long _tmpDataId;
        _tmpDataId = cursor.getLong(_cursorIndexOfDataId);
        // data_id becomes the item's timestamp, the same mapping the adapters use when writing.
        _item.setTimestamp(_tmpDataId);
        final String _tmpDeviceId;
        _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final boolean _tmpUploaded;
        _tmpUploaded = cursor.getInt(_cursorIndexOfUploaded) != 0;
        _item.setUploaded(_tmpUploaded);
        final String _tmpUser;
        _tmpUser = cursor.getString(_cursorIndexOfUser);
        _item.setUserId(_tmpUser);
        final String _tmpType;
        _tmpType = cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpStartTime;
        _tmpStartTime = cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpTargetType;
        _tmpTargetType = cursor.getString(_cursorIndexOfTargetType);
        _item.setTargetType(_tmpTargetType);
        final int _tmpTargetValue;
        _tmpTargetValue = cursor.getInt(_cursorIndexOfTargetValue);
        _item.setTargetValue(_tmpTargetValue);
        final int _tmpMiles;
        _tmpMiles = cursor.getInt(_cursorIndexOfMiles);
        _item.setMiles(_tmpMiles);
        final int _tmpDuration;
        _tmpDuration = cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpCalorie;
        _tmpCalorie = cursor.getInt(_cursorIndexOfCalorie);
        _item.setCalorie(_tmpCalorie);
        final float _tmpAvgHeartRage;
        _tmpAvgHeartRage = cursor.getFloat(_cursorIndexOfAvgHeartRage);
        _item.setAvgHeartRate(_tmpAvgHeartRage);
        final int _tmpStepCount;
        _tmpStepCount = cursor.getInt(_cursorIndexOfStepCount);
        _item.setStepCount(_tmpStepCount);
        final String _tmpTraceFilePath;
        _tmpTraceFilePath = cursor.getString(_cursorIndexOfTraceFilePath);
        _item.setTraceFilePath(_tmpTraceFilePath);
        final String _tmpFid;
        _tmpFid = cursor.getString(_cursorIndexOfFid);
        _item.setFid(_tmpFid);
        final long _tmpTraceFileSize;
        _tmpTraceFileSize = cursor.getLong(_cursorIndexOfTraceFileSize);
        _item.setTraceFileSize(_tmpTraceFileSize);
        final String _tmpTraceFileMd5;
        _tmpTraceFileMd5 = cursor.getString(_cursorIndexOfTraceFileMd5);
        _item.setTraceFileMd5(_tmpTraceFileMd5);
        // Each row gets its own new SportData, so callers may change items without affecting one
        // another.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing happen even when a column lookup throws, so the pooled query and
      // cursor are never left open.
      cursor.close();
      sql.release();
    }
  }

  @Override
  public List<SportData> queryBetweenByType(String userId, long start, long end, int uploaded) {
    // The uploaded column holds 1 or 0, so passing 1 returns uploaded rows in the range and 0
    // returns the rest; any other value matches no row. Unlike queryBetween, fid is not checked.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM sport WHERE start_time BETWEEN ? AND ? AND uploaded = ? AND user = ?", 4);
    int _argIndex = 1;
    sql.bindLong(_argIndex, start);
    _argIndex = 2;
    sql.bindLong(_argIndex, end);
    _argIndex = 3;
    // uploaded is bound as a long to compare against the stored integer.
    sql.bindLong(_argIndex, uploaded);
    _argIndex = 4;
    // A null userId binds NULL, so user = NULL matches nothing and an empty list comes back.
    if (userId == null) {
      sql.bindNull(_argIndex);
    } else {
      sql.bindString(_argIndex, userId);
    }
    // The cursor holds only rows passing all three filters: start_time range, uploaded flag and
    // user.
    final Cursor cursor = database.query(sql);
    try {
      final int _cursorIndexOfDataId = cursor.getColumnIndexOrThrow("data_id");
      final int _cursorIndexOfDeviceId = cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUser = cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfStartTime = cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfTargetType = cursor.getColumnIndexOrThrow("target_type");
      final int _cursorIndexOfTargetValue = cursor.getColumnIndexOrThrow("target_value");
      final int _cursorIndexOfMiles = cursor.getColumnIndexOrThrow("miles");
      final int _cursorIndexOfDuration = cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfCalorie = cursor.getColumnIndexOrThrow("calorie");
      final int _cursorIndexOfAvgHeartRage = cursor.getColumnIndexOrThrow("avg_heart_rage");
      final int _cursorIndexOfStepCount = cursor.getColumnIndexOrThrow("step_count");
      final int _cursorIndexOfTraceFilePath = cursor.getColumnIndexOrThrow("trace_file_path");
      final int _cursorIndexOfFid = cursor.getColumnIndexOrThrow("fid");
      final int _cursorIndexOfTraceFileSize = cursor.getColumnIndexOrThrow("trace_file_size");
      final int _cursorIndexOfTraceFileMd5 = cursor.getColumnIndexOrThrow("trace_file_md5");
      // With no matching rows the loop never runs and the empty list is returned.
      final List<SportData> _result = new ArrayList<SportData>(cursor.getCount());
      while(cursor.moveToNext()) {
        final SportData _item;
        _item = new SportData();
        final long _tmpDataId;
        _tmpDataId = cursor.getLong(_cursorIndexOfDataId);
        _item.setTimestamp(_tmpDataId);
        final String _tmpDeviceId;
        _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final boolean _tmpUploaded;
        // The stored flag is read back as a boolean; every row here already matched the uploaded
        // filter.
        _tmpUploaded = cursor.getInt(_cursorIndexOfUploaded) != 0;
        _item.setUploaded(_tmpUploaded);
        final String _tmpUser;
        _tmpUser = cursor.getString(_cursorIndexOfUser);
        _item.setUserId(_tmpUser);
        final String _tmpType;
        _tmpType = cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpStartTime;
        _tmpStartTime = cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpTargetType;
        _tmpTargetType = cursor.getString(_cursorIndexOfTargetType);
        _item.setTargetType(_tmpTargetType);
        final int _tmpTargetValue;
        _tmpTargetValue = cursor.getInt(_cursorIndexOfTargetValue);
        _item.setTargetValue(_tmpTargetValue);
        final int _tmpMiles;
        _tmpMiles = cursor.getInt(_cursorIndexOfMiles);
        _item.setMiles(_tmpMiles);
        final int _tmpDuration;
        _tmpDuration = cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpCalorie;
        _tmpCalorie = cursor.getInt(_cursorIndexOfCalorie);
        _item.setCalorie(_tmpCalorie);
        final float _tmpAvgHeartRage;
        _tmpAvgHeartRage = cursor.getFloat(_cursorIndexOfAvgHeartRage);
        _item.setAvgHeartRate(_tmpAvgHeartRage);
        final int _tmpStepCount;
        _tmpStepCount = cursor.getInt(_cursorIndexOfStepCount);
        _item.setStepCount(_tmpStepCount);
        final String _tmpTraceFilePath;
        _tmpTraceFilePath = cursor.getString(_cursorIndexOfTraceFilePath);
        _item.setTraceFilePath(_tmpTraceFilePath);
        final String _tmpFid;
        _tmpFid = cursor.getString(_cursorIndexOfFid);
        _item.setFid(_tmpFid);
        final long _tmpTraceFileSize;
        _tmpTraceFileSize = cursor.getLong(_cursorIndexOfTraceFileSize);
        _item.setTraceFileSize(_tmpTraceFileSize);
        final String _tmpTraceFileMd5;
        _tmpTraceFileMd5 = cursor.getString(_cursorIndexOfTraceFileMd5);
        _item.setTraceFileMd5(_tmpTraceFileMd5);
        _result.add(_item);
      }
      // The list is complete before the cursor is closed in the finally block.
      return _result;
    } finally {
      cursor.close();
      sql.release();
    }
  }

  @Override
  public List<SportData> queryInRange(String userId, long start, long end) {
    // Same range and user filter as queryBetween but without the fid test, so rows are returned
    // whatever their fid holds; both range ends are inclusive.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM sport WHERE start_time BETWEEN ? AND ? AND user = ?", 3);
    int _argIndex = 1;
    sql.bindLong(_argIndex, start);
    _argIndex = 2;
    sql.bindLong(_argIndex, end);
    _argIndex = 3;
    if (userId == null) {
      // As in the other queries, a null userId matches no rows and yields an empty list.
      sql.bindNull(_argIndex);
    } else {
      sql.bindString(_argIndex, userId);
    }
    // Executes synchronously; the result reflects the table at the moment of the call.
    final Cursor cursor = database.query(sql);
    try {
      final int _cursorIndexOfDataId = cursor.getColumnIndexOrThrow("data_id");
      final int _cursorIndexOfDeviceId = cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfUploaded = cursor.getColumnIndexOrThrow("uploaded");
      final int _cursorIndexOfUser = cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfStartTime = cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfTargetType = cursor.getColumnIndexOrThrow("target_type");
      final int _cursorIndexOfTargetValue = cursor.getColumnIndexOrThrow("target_value");
      final int _cursorIndexOfMiles = cursor.getColumnIndexOrThrow("miles");
      final int _cursorIndexOfDuration = cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfCalorie = cursor.getColumnIndexOrThrow("calorie");
      final int _cursorIndexOfAvgHeartRage = cursor.getColumnIndexOrThrow("avg_heart_rage");
      final int _cursorIndexOfStepCount = cursor.getColumnIndexOrThrow("step_count");
      final int _cursorIndexOfTraceFilePath = cursor.getColumnIndexOrThrow("trace_file_path");
      final int _cursorIndexOfFid = cursor.getColumnIndexOrThrow("fid");
      final int _cursorIndexOfTraceFileSize = cursor.getColumnIndexOrThrow("trace_file_size");
      final int _cursorIndexOfTraceFileMd5 = cursor.getColumnIndexOrThrow("trace_file_md5");
      // Pre-sized from the cursor's row count; an empty result gives an empty list.
      final List<SportData> _result = new ArrayList<SportData>(cursor.getCount());
      while(cursor.moveToNext()) {
        final SportData _item;
        _item = new SportData();
        final long _tmpDataId;
        _tmpDataId = cursor.getLong(_cursorIndexOfDataId);
        _item.setTimestamp(_tmpDataId);
        final String _tmpDeviceId;
        _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final boolean _tmpUploaded;
        _tmpUploaded = cursor.getInt(_cursorIndexOfUploaded) != 0;
        _item.setUploaded(_tmpUploaded);
        final String _tmpUser;
        _tmpUser = cursor.getString(_cursorIndexOfUser);
        _item.setUserId(_tmpUser);
        final String _tmpType;
        _tmpType = cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpStartTime;
        _tmpStartTime = cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpTargetType;
        _tmpTargetType = cursor.getString(_cursorIndexOfTargetType);
        _item.setTargetType(_tmpTargetType);
        final int _tmpTargetValue;
        _tmpTargetValue = cursor.getInt(_cursorIndexOfTargetValue);
        _item.setTargetValue(_tmpTargetValue);
        final int _tmpMiles;
        _tmpMiles = cursor.getInt(_cursorIndexOfMiles);
        _item.setMiles(_tmpMiles);
        final int _tmpDuration;
        _tmpDuration = cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpCalorie;
        _tmpCalorie = cursor.getInt(_cursorIndexOfCalorie);
        _item.setCalorie(_tmpCalorie);
        final float _tmpAvgHeartRage;
        // Average heart rate is read as float, as in the other queries.
        _tmpAvgHeartRage = cursor.getFloat(_cursorIndexOfAvgHeartRage);
        _item.setAvgHeartRate(_tmpAvgHeartRage);
        final int _tmpStepCount;
        _tmpStepCount = cursor.getInt(_cursorIndexOfStepCount);
        _item.setStepCount(_tmpStepCount);
        final String _tmpTraceFilePath;
        _tmpTraceFilePath = cursor.getString(_cursorIndexOfTraceFilePath);
        _item.setTraceFilePath(_tmpTraceFilePath);
        final String _tmpFid;
        // fid is copied as stored, so a null or empty value passes through unchanged to the item.
        _tmpFid = cursor.getString(_cursorIndexOfFid);
        _item.setFid(_tmpFid);
        final long _tmpTraceFileSize;
        _tmpTraceFileSize = cursor.getLong(_cursorIndexOfTraceFileSize);
        _item.setTraceFileSize(_tmpTraceFileSize);
        final String _tmpTraceFileMd5;
        _tmpTraceFileMd5 = cursor.getString(_cursorIndexOfTraceFileMd5);
        _item.setTraceFileMd5(_tmpTraceFileMd5);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are freed whether the loop finishes or throws.
      cursor.close();
      sql.release();
    }
  }
}
