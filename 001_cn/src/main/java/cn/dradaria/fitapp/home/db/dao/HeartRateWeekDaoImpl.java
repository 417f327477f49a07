/*
 * Reads and writes weekly heart-rate rows in the heartrateweek table. A single insert adapter,
 * built in the constructor, writes all ten columns with INSERT OR REPLACE and encodes the detail
 * field through detailConverter; insert() runs it inside a transaction. queryByDate binds date,
 * device and user, maps at most the first matching row and decodes the detail column with the same
 * converter.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import cn.dradaria.fitapp.home.db.converter.HeartDetailConverter;
import cn.dradaria.fitapp.home.data.HeartRateWeekData;

public class HeartRateWeekDaoImpl implements HeartRateWeekDao {
  // Converts the detail column to and from its stored string form.
  private final HeartDetailConverter detailConverter = new HeartDetailConverter();

  /**
   * Database handle used by the query and by the insert transaction.
   */
  private final RoomDatabase database;

  /**
   * The only write adapter in this class; a stored week is rewritten by inserting a row that
   * clashes with it on a unique key.
   */
  private final EntityInsertionAdapter insertAdapter;

  public HeartRateWeekDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<HeartRateWeekData>(database) {
      @Override
      public String createQuery() {
        // Ten placeholders in the same column order as the monthly table, with the detail string
        // last.
        return "INSERT OR REPLACE INTO `heartrateweek`(`date`,`min`,`max`,`restingmax`,`restingmin`,`avg`,`device_id`,`uploaded`,`user`,`detail`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRateWeekData value) {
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
        // Detail is stored as the encoded string; a null encoding is bound as SQL NULL.
        final String _tmp;
        _tmp = detailConverter.encode(value.getDetail());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp);
        }
      }
    };
  }

  /**
   * Returns the row for one date, device and user, or null if none matches.
   */
  @Override
  public HeartRateWeekData queryByDate(String userId, String deviceId, int date) {
    // Here device_id comes before user, unlike the monthly query, so positions 2 and 3 are swapped
    // relative to HeartRateMonthDaoImpl.
    final String _sql = "SELECT * FROM heartrateweek WHERE date = ? AND device_id =? AND user = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, date);
    // Device binds to position 2 and user to position 3, following the SQL rather than the
    // parameter list; a null value binds NULL and then matches no row.
    if (deviceId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, deviceId);
    }
    if (userId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, userId);
    }
    // The cursor is closed and the statement released in the finally block, even if mapping
    // throws.
    final Cursor _cursor = database.query(_statement);
    try {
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
      final HeartRateWeekData _result;
      // Maps only the first row; further matches are ignored and an empty cursor gives null.
      if(_cursor.moveToFirst()) {
        _result = new HeartRateWeekData();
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
        // Decodes the stored string back into the detail object through the same converter used
        // for writing.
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
  public void insert(HeartRateWeekData data) {
    // setTransactionSuccessful() is reached only when the write returns normally, and endTransaction() runs in every case, including
    // when it throws.
    database.beginTransaction();
    try {
      // A throw here skips setTransactionSuccessful, so endTransaction rolls the insert back.
      insertAdapter.insert(data);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

}
