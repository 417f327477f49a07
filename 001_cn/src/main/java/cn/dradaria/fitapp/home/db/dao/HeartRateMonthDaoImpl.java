/*
 * Reads and writes monthly heart-rate rows in the heartratemonth table. The constructor builds a
 * replacing insert adapter and an update adapter keyed on date; both bind the same ten columns and
 * encode the detail field through detailConverter. insert() runs the insert adapter inside a
 * transaction. queryByDate binds date, user and device, maps at most the first matching row and
 * decodes its detail column through the same converter.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.db.converter.HeartDetailConverter;
import cn.dradaria.fitapp.home.data.HeartRateMonthData;

public class HeartRateMonthDaoImpl implements HeartRateMonthDao {
  // Converts the detail column to and from its stored string form.
  private final HeartDetailConverter detailConverter = new HeartDetailConverter();

  /**
   * Database handle used by the query and by the insert transaction.
   */
  private final RoomDatabase database;

  /**
   * Uses INSERT OR REPLACE, so inserting a row that clashes on a unique key overwrites the stored
   * one.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Update adapter whose WHERE clause matches on date alone.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  public HeartRateMonthDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<HeartRateMonthData>(database) {
      @Override
      public String createQuery() {
        // Ten columns; the resting columns here are named restingmax and restingmin, without the
        // underscore used in heartratehour.
        return "INSERT OR REPLACE INTO `heartratemonth`(`date`,`min`,`max`,`restingmax`,`restingmin`,`avg`,`device_id`,`uploaded`,`user`,`detail`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateMonthData value) {
        // Positions follow the column list in createQuery() one to one.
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
        final String _tmp;
        // The detail object is stored as the string that encode() returns; a null result is
        // written as SQL NULL.
        _tmp = detailConverter.encode(value.getDetail());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<HeartRateMonthData>(database) {
      @Override
      public String createQuery() {
        // Eleven placeholders: the ten new column values, then the date of the row to overwrite.
        return "UPDATE OR ABORT `heartratemonth` SET `date` = ?,`min` = ?,`max` = ?,`restingmax` = ?,`restingmin` = ?,`avg` = ?,`device_id` = ?,`uploaded` = ?,`user` = ?,`detail` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateMonthData value) {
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
        final String _tmp;
        _tmp = detailConverter.encode(value.getDetail());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp);
        }
        // The WHERE key repeats getDate(), so the target row is found by its date only.
        stmt.bindLong(11, value.getDate());
      }
    };
  }

  /**
   * Returns the row for one date, user and device, or null when none matches.
   */
  @Override
  public HeartRateMonthData queryByDate(String userId, String deviceId, int date) {
    final String _sql = "SELECT * FROM heartratemonth WHERE date= ? AND user = ? AND device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Date goes to position 1 although it is the method's last parameter, matching the SQL order
    // date, user, device.
    _statement.bindLong(1, date);
    // A null id binds NULL, which never equals a stored value in SQL, so the lookup then returns
    // null.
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
    final Cursor _cursor = database.query(_statement);
    try {
      // Looked up by name; a missing column throws before any row is read.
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
      final HeartRateMonthData _result;
      // Only the first row is mapped; if several rows match, the others are ignored, and an empty
      // cursor gives null.
      if(_cursor.moveToFirst()) {
        _result = new HeartRateMonthData();
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        _result.setDate(_tmpDate);
        final int _tmpMin;
        _tmpMin = _cursor.getInt(_cursorIndexOfMin);
        _result.setMin(_tmpMin);
        final int _tmpMax;
        _tmpMax = _cursor.getInt(_cursorIndexOfMax);
        _result.setMax(_tmpMax);
        final int _tmpRestingMax;
        _tmpRestingMax = _cursor.getInt(_cursorIndexOfRestingMax);
        _result.setRestingMax(_tmpRestingMax);
        final int _tmpRestingMin;
        _tmpRestingMin = _cursor.getInt(_cursorIndexOfRestingMin);
        _result.setRestingMin(_tmpRestingMin);
        final int _tmpAvg;
        _tmpAvg = _cursor.getInt(_cursorIndexOfAvg);
        _result.setAvg(_tmpAvg);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final int _tmpUploaded;
        _tmpUploaded = _cursor.getInt(_cursorIndexOfUploaded);
        _result.setUploaded(_tmpUploaded);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDetail);
        // decode() turns the stored string back into the detail object, the reverse direction of
        // the encode() call used when writing.
        _result.setDetail(detailConverter.decode(_tmp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(HeartRateMonthData data) {
    // setTransactionSuccessful() is reached only when the write returns normally, and endTransaction() runs in every case.
    database.beginTransaction();
    try {
      // If the write throws, the transaction ends without being marked successful, so the row is
      // rolled back.
      insertAdapter.insert(data);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

}
