/*
 * Stores and loads SportRecord objects as rows of the media_info table through a Room database,
 * and each write method runs inside its own transaction. The constructor builds reusable statement
 * helpers over the shared database handle: an INSERT OR REPLACE adapter, a delete adapter and an
 * update adapter both keyed on path_on_wear, and a shared DELETE statement for one path. Write
 * methods pass entities or a key to these helpers. Read methods run a SELECT through a pooled
 * RoomSQLiteQuery, copy every column of each cursor row into a new SportRecord, and then close the
 * cursor and release the query. Bind positions on the write side and column names on the read side
 * must stay in step with the media_info columns.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import cn.dradaria.fitapp.home.data.SportRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements HomeRecordDao for media_info rows; apart from the adapters built once in the
 * constructor it keeps no state, so every call goes straight to the RoomDatabase passed in.
 */
public class MediaInfoDaoImpl implements HomeRecordDao {
  /**
   * Database that every adapter and query here runs against; its beginTransaction and
   * endTransaction calls bracket each write method.
   */
  private final RoomDatabase __db;

  /**
   * Writes one or many SportRecords with INSERT OR REPLACE, so a row that collides with an
   * existing one on a unique constraint replaces it instead of raising an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSportRecord;

  /**
   * Deletes rows whose path_on_wear equals the entity's getPathOnWear(); deleteAll applies it to
   * each list element.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSportRecord;

  /**
   * Rewrites all 23 columns of the row matched by path_on_wear, aborting the statement on a
   * constraint conflict.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSportRecord;

  /**
   * Single DELETE by path that deleteByKey acquires and releases around each call, so one compiled
   * statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPath;

  public MediaInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSportRecord = new EntityInsertionAdapter<SportRecord>(__db) {
      @Override
      public String createQuery() {
        // The 23 placeholders are filled by bind() in the listed column order, so adding or
        // reordering a column here needs the same change to the bind indices below; for example
        // phone_user is the tenth column and is bound at index 10.
        return "INSERT OR REPLACE INTO `media_info`(`file_name`,`uri`,`thumbnail_path`,`wear_picture_id`,`wear_create_time`,`phoneS_sync_time`,`is_thumbnail`,`is_upload`,`is_local`,`phone_user`,`wear_user`,`wear_id`,`path_on_wear`,`path_on_local`,`md5`,`size`,`media_type`,`duration`,`artist`,`album`,`album_cover_path`,`lyrics_path`,`local`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each String getter becomes bindNull when it returns null and bindString otherwise, while
      // numeric getters go straight to bindLong with no null branch.
      @Override
      public void bind(SupportSQLiteStatement stmt, SportRecord value) {
        if (value.getFileName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileName());
        }
        if (value.getUri() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUri());
        }
        if (value.getThumbnailPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getThumbnailPath());
        }
        stmt.bindLong(4, value.getWearPictureId());
        stmt.bindLong(5, value.getWearCreateTime());
        stmt.bindLong(6, value.getPhoneSyncTime());
        // The is_thumbnail, is_upload and is_local columns take positions 7 to 9, in the same
        // order as the column list.
        stmt.bindLong(7, value.getIsThumbnail());
        stmt.bindLong(8, value.getIsUpload());
        stmt.bindLong(9, value.getIsLocal());
        if (value.getPhoneUser() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhoneUser());
        }
        if (value.getWearUser() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getWearUser());
        }
        stmt.bindLong(12, value.getWearId());
        if (value.getPathOnWear() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPathOnWear());
        }
        if (value.getPathOnLocal() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPathOnLocal());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMd5());
        }
        // size, media_type and duration sit at positions 16 to 18; the media_type written here is
        // the value that getAll, getByKind and getAllSorted filter on.
        stmt.bindLong(16, value.getSize());
        stmt.bindLong(17, value.getMediaType());
        stmt.bindLong(18, value.getDuration());
        if (value.getArtist() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getArtist());
        }
        if (value.getAlbum() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getAlbum());
        }
        if (value.getAlbumCoverPath() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getAlbumCoverPath());
        }
        if (value.getLyricsPath() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getLyricsPath());
        }
        // Index 23 is the last placeholder and matches the `local` column; the insert has no
        // further parameters.
        if (value.getLocal() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getLocal());
        }
      }
    };
    this.__deletionAdapterOfSportRecord = new EntityDeletionOrUpdateAdapter<SportRecord>(__db) {
      @Override
      public String createQuery() {
        // The key is path_on_wear alone, so every row sharing the entity's path is removed, not
        // just one.
        return "DELETE FROM `media_info` WHERE `path_on_wear` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SportRecord value) {
        // A null path binds NULL, and since `path_on_wear = NULL` is never true in SQL, such an
        // entity deletes nothing.
        if (value.getPathOnWear() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPathOnWear());
        }
      }
    };
    this.__updateAdapterOfSportRecord = new EntityDeletionOrUpdateAdapter<SportRecord>(__db) {
      @Override
      public String createQuery() {
        // There are 23 SET placeholders plus a 24th for the WHERE clause; because path_on_wear is
        // both set and matched from the same getter, the row is found by its current path and that
        // path is written back unchanged.
        return "UPDATE OR ABORT `media_info` SET `file_name` = ?,`uri` = ?,`thumbnail_path` = ?,`wear_picture_id` = ?,`wear_create_time` = ?,`phoneS_sync_time` = ?,`is_thumbnail` = ?,`is_upload` = ?,`is_local` = ?,`phone_user` = ?,`wear_user` = ?,`wear_id` = ?,`path_on_wear` = ?,`path_on_local` = ?,`md5` = ?,`size` = ?,`media_type` = ?,`duration` = ?,`artist` = ?,`album` = ?,`album_cover_path` = ?,`lyrics_path` = ?,`local` = ? WHERE `path_on_wear` = ?";
      }

      // Positions 1 to 23 are bound exactly as in the insert adapter, then the WHERE key goes at
      // 24.
      @Override
      public void bind(SupportSQLiteStatement stmt, SportRecord value) {
        if (value.getFileName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileName());
        }
        if (value.getUri() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUri());
        }
        if (value.getThumbnailPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getThumbnailPath());
        }
        stmt.bindLong(4, value.getWearPictureId());
        stmt.bindLong(5, value.getWearCreateTime());
        stmt.bindLong(6, value.getPhoneSyncTime());
        stmt.bindLong(7, value.getIsThumbnail());
        stmt.bindLong(8, value.getIsUpload());
        stmt.bindLong(9, value.getIsLocal());
        if (value.getPhoneUser() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhoneUser());
        }
        if (value.getWearUser() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getWearUser());
        }
        stmt.bindLong(12, value.getWearId());
        if (value.getPathOnWear() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPathOnWear());
        }
        if (value.getPathOnLocal() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPathOnLocal());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMd5());
        }
        stmt.bindLong(16, value.getSize());
        stmt.bindLong(17, value.getMediaType());
        stmt.bindLong(18, value.getDuration());
        if (value.getArtist() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getArtist());
        }
        if (value.getAlbum() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getAlbum());
        }
        if (value.getAlbumCoverPath() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getAlbumCoverPath());
        }
        if (value.getLyricsPath() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getLyricsPath());
        }
        if (value.getLocal() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getLocal());
        }
        // WHERE key
        if (value.getPathOnWear() == null) {
          // This is the same value as position 13, so a record with a null path updates no row, by
          // the same NULL comparison rule as the delete adapter.
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getPathOnWear());
        }
      }
    };
    this.__preparedStmtOfDeleteByPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The extra space after DELETE has no effect on SQLite; the one parameter is bound by
        // deleteByKey.
        String _query = "DELETE  FROM media_info WHERE path_on_wear = ?";
        return _query;
      }
    };
  }

  /**
   * Returns every row of media type 1 or 3, newest wear_create_time first, as a fully built list;
   * a table with no matching rows gives an empty list.
   */
  @Override
  public List<SportRecord> getAll() {
    final String _sql = "SELECT * FROM media_info WHERE media_type = 1 OR media_type = 3 ORDER BY wear_create_time DESC";
    // Takes zero arguments because the SQL has no placeholders; the acquired query comes from
    // Room's pool and must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are resolved once by column name before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is absent, so a schema mismatch fails before any row
      // is read.
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("file_name");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("thumbnail_path");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("wear_picture_id");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("wear_create_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("phoneS_sync_time");
      final int _cursorIndexOfSportType = _cursor.getColumnIndexOrThrow("is_thumbnail");
      final int _cursorIndexOfSteps = _cursor.getColumnIndexOrThrow("is_upload");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("is_local");
      final int _cursorIndexOfThumbPath = _cursor.getColumnIndexOrThrow("phone_user");
      final int _cursorIndexOfTraceFileName = _cursor.getColumnIndexOrThrow("wear_user");
      final int _cursorIndexOfRecordType = _cursor.getColumnIndexOrThrow("wear_id");
      final int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("path_on_wear");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("path_on_local");
      final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfSortTime = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfSyncState = _cursor.getColumnIndexOrThrow("media_type");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfDetailText = _cursor.getColumnIndexOrThrow("album");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("album_cover_path");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("lyrics_path");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("local");
      // The list is sized to the row count, so it does not grow while filling.
      final List<SportRecord> _result = new ArrayList<SportRecord>(_cursor.getCount());
      // The cursor starts before the first row, so the loop visits each row once and stops when
      // moveToNext returns false.
      while(_cursor.moveToNext()) {
        final SportRecord _item;
        _item = new SportRecord();
        // Columns go into setters in table order: file_name into setName, uri into setLabel,
        // thumbnail_path into setCategory and so on, position by position in the same order the
        // insert adapter binds them.
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setLabel(_cursor.getString(_cursorIndexOfLabel));
        _item.setCategory(_cursor.getString(_cursorIndexOfCategory));
        // wear_picture_id, is_thumbnail, is_upload, is_local, wear_id and media_type are read with
        // getInt; wear_create_time, phoneS_sync_time, size and duration are read with getLong.
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        _item.setSportType(_cursor.getInt(_cursorIndexOfSportType));
        _item.setSteps(_cursor.getInt(_cursorIndexOfSteps));
        _item.setDuration(_cursor.getInt(_cursorIndexOfDuration));
        _item.setThumbPath(_cursor.getString(_cursorIndexOfThumbPath));
        _item.setTraceFileName(_cursor.getString(_cursorIndexOfTraceFileName));
        _item.setRecordType(_cursor.getInt(_cursorIndexOfRecordType));
        _item.setRecordId(_cursor.getString(_cursorIndexOfRecordId));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _item.setSortTime(_cursor.getLong(_cursorIndexOfSortTime));
        _item.setSyncState(_cursor.getInt(_cursorIndexOfSyncState));
        _item.setLastModified(_cursor.getLong(_cursorIndexOfLastModified));
        _item.setSummary(_cursor.getString(_cursorIndexOfSummary));
        _item.setDetailText(_cursor.getString(_cursorIndexOfDetailText));
        _item.setShareUrl(_cursor.getString(_cursorIndexOfShareUrl));
        _item.setCoverUrl(_cursor.getString(_cursorIndexOfCoverUrl));
        _item.setHash(_cursor.getString(_cursorIndexOfHash));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, both on normal return and
      // when an exception escapes.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same mapping as getAll but keeps only rows whose media_type equals state; for example
   * getByKind(3) returns only type-3 rows, newest first.
   */
  @Override
  public List<SportRecord> getByKind(final int state) {
    final String _sql = "SELECT * FROM media_info WHERE media_type  = ? ORDER BY wear_create_time DESC";
    // One argument slot for the single placeholder, bound at index 1 on the next line before the
    // query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, state);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("file_name");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("thumbnail_path");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("wear_picture_id");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("wear_create_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("phoneS_sync_time");
      final int _cursorIndexOfSportType = _cursor.getColumnIndexOrThrow("is_thumbnail");
      final int _cursorIndexOfSteps = _cursor.getColumnIndexOrThrow("is_upload");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("is_local");
      final int _cursorIndexOfThumbPath = _cursor.getColumnIndexOrThrow("phone_user");
      final int _cursorIndexOfTraceFileName = _cursor.getColumnIndexOrThrow("wear_user");
      final int _cursorIndexOfRecordType = _cursor.getColumnIndexOrThrow("wear_id");
      final int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("path_on_wear");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("path_on_local");
      final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfSortTime = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfSyncState = _cursor.getColumnIndexOrThrow("media_type");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfDetailText = _cursor.getColumnIndexOrThrow("album");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("album_cover_path");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("lyrics_path");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("local");
      final List<SportRecord> _result = new ArrayList<SportRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SportRecord _item;
        _item = new SportRecord();
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setLabel(_cursor.getString(_cursorIndexOfLabel));
        _item.setCategory(_cursor.getString(_cursorIndexOfCategory));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        _item.setSportType(_cursor.getInt(_cursorIndexOfSportType));
        _item.setSteps(_cursor.getInt(_cursorIndexOfSteps));
        _item.setDuration(_cursor.getInt(_cursorIndexOfDuration));
        _item.setThumbPath(_cursor.getString(_cursorIndexOfThumbPath));
        _item.setTraceFileName(_cursor.getString(_cursorIndexOfTraceFileName));
        _item.setRecordType(_cursor.getInt(_cursorIndexOfRecordType));
        _item.setRecordId(_cursor.getString(_cursorIndexOfRecordId));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _item.setSortTime(_cursor.getLong(_cursorIndexOfSortTime));
        _item.setSyncState(_cursor.getInt(_cursorIndexOfSyncState));
        _item.setLastModified(_cursor.getLong(_cursorIndexOfLastModified));
        _item.setSummary(_cursor.getString(_cursorIndexOfSummary));
        _item.setDetailText(_cursor.getString(_cursorIndexOfDetailText));
        _item.setShareUrl(_cursor.getString(_cursorIndexOfShareUrl));
        _item.setCoverUrl(_cursor.getString(_cursorIndexOfCoverUrl));
        _item.setHash(_cursor.getString(_cursorIndexOfHash));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertOne(SportRecord item) {
    // The transaction opens before the insert, so the endTransaction in finally either commits or
    // rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSportRecord.insert(item);
      // Success is marked only after insert returns; if insert throws, this line is skipped and
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row whose path_on_wear equals key inside a transaction; a null key binds NULL
   * and so removes nothing.
   */
  @Override
  public void deleteByKey(final String key) {
    // The statement is acquired before the transaction and released in finally, so the shared
    // statement is handed back even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPath.acquire();
    __db.beginTransaction();
    try {
      if (key == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, key);
      }
      // The affected-row count is discarded, so callers cannot tell whether anything matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released last, after the transaction ends, on both the success and failure paths.
      __preparedStmtOfDeleteByPath.release(_stmt);
    }
  }

  /**
   * Deletes each record by its path_on_wear in one transaction; if any deletion throws,
   * setTransactionSuccessful is skipped and earlier deletions in the same call roll back. With
   * three records where the second fails, the first row stays in the table.
   */
  @Override
  public void deleteAll(List<SportRecord> items) {
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete statement once for each list element.
      __deletionAdapterOfSportRecord.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Newest four rows of media type 1 or 3
  @Override
  public List<SportRecord> getAllSorted() {
    // `limit 0,4` is SQLite's offset,count form: skip 0 rows and return at most 4, so with 10
    // matching rows only the four newest come back, and with 2 rows both are returned.
    final String _sql = "SELECT  *  FROM media_info WHERE media_type = 1 OR media_type = 3 ORDER BY wear_create_time DESC limit 0,4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column lookup and row copying are the same as in getAll and getByKind, so a column change
      // must be made in all three read methods.
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("file_name");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("thumbnail_path");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("wear_picture_id");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("wear_create_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("phoneS_sync_time");
      final int _cursorIndexOfSportType = _cursor.getColumnIndexOrThrow("is_thumbnail");
      final int _cursorIndexOfSteps = _cursor.getColumnIndexOrThrow("is_upload");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("is_local");
      final int _cursorIndexOfThumbPath = _cursor.getColumnIndexOrThrow("phone_user");
      final int _cursorIndexOfTraceFileName = _cursor.getColumnIndexOrThrow("wear_user");
      final int _cursorIndexOfRecordType = _cursor.getColumnIndexOrThrow("wear_id");
      final int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("path_on_wear");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("path_on_local");
      final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfSortTime = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfSyncState = _cursor.getColumnIndexOrThrow("media_type");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfDetailText = _cursor.getColumnIndexOrThrow("album");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("album_cover_path");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("lyrics_path");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("local");
      final List<SportRecord> _result = new ArrayList<SportRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SportRecord _item;
        _item = new SportRecord();
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setLabel(_cursor.getString(_cursorIndexOfLabel));
        _item.setCategory(_cursor.getString(_cursorIndexOfCategory));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        _item.setSportType(_cursor.getInt(_cursorIndexOfSportType));
        _item.setSteps(_cursor.getInt(_cursorIndexOfSteps));
        _item.setDuration(_cursor.getInt(_cursorIndexOfDuration));
        _item.setThumbPath(_cursor.getString(_cursorIndexOfThumbPath));
        _item.setTraceFileName(_cursor.getString(_cursorIndexOfTraceFileName));
        _item.setRecordType(_cursor.getInt(_cursorIndexOfRecordType));
        _item.setRecordId(_cursor.getString(_cursorIndexOfRecordId));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _item.setSortTime(_cursor.getLong(_cursorIndexOfSortTime));
        _item.setSyncState(_cursor.getInt(_cursorIndexOfSyncState));
        _item.setLastModified(_cursor.getLong(_cursorIndexOfLastModified));
        _item.setSummary(_cursor.getString(_cursorIndexOfSummary));
        _item.setDetailText(_cursor.getString(_cursorIndexOfDetailText));
        _item.setShareUrl(_cursor.getString(_cursorIndexOfShareUrl));
        _item.setCoverUrl(_cursor.getString(_cursorIndexOfCoverUrl));
        _item.setHash(_cursor.getString(_cursorIndexOfHash));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts or replaces the whole list in a single transaction, so either all records are written
   * or none are; for three items where the third fails, the first two roll back as well.
   */
  @Override
  public void insertAll(List<SportRecord> items) {
    __db.beginTransaction();
    try {
      // The list overload runs the insert once per element, binding each through the adapter's
      // bind().
      __insertionAdapterOfSportRecord.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction on every path; the insert is committed only if
      // setTransactionSuccessful ran.
      __db.endTransaction();
    }
  }
}
