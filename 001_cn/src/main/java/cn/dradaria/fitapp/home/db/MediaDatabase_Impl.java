/*
 * Room's concrete implementation of MediaDatabase, built around the single media_info table.
 * createOpenHelper gives a RoomOpenHelper delegate that creates the table, records its identity
 * hash and checks the stored schema against the expected one on open. The CREATE statement, the
 * expected TableInfo and the hashes must change together. clearAllTables and the invalidation
 * tracker touch media_info alone, and getMediaDao hands out one MediaInfoDaoImpl per database.
 */
package cn.dradaria.fitapp.home.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import cn.dradaria.fitapp.home.db.dao.HomeRecordDao;
import cn.dradaria.fitapp.home.db.dao.MediaInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class MediaDatabase_Impl extends MediaDatabase {
  /**
   * Built lazily by getMediaDao and then reused; volatile, so its unlocked read sees a fully built
   * DAO.
   */
  private volatile HomeRecordDao _mediaDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The hash inserted into room_master_table in createAllTables must stay identical to the first hash passed
    // after the delegate.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only media_info is dropped; room_master_table survives, and createAllTables rewrites its
        // hash row when the table is rebuilt.
        _db.execSQL("DROP TABLE IF EXISTS `media_info`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // path_on_wear is the primary key, TEXT NOT NULL, so each wear-side path holds at most one
        // row. No index is created, which matches the empty index set in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `media_info` (`file_name` TEXT, `uri` TEXT, `thumbnail_path` TEXT, `wear_picture_id` INTEGER NOT NULL, `wear_create_time` INTEGER NOT NULL, `phoneS_sync_time` INTEGER NOT NULL, `is_thumbnail` INTEGER NOT NULL, `is_upload` INTEGER NOT NULL, `is_local` INTEGER NOT NULL, `phone_user` TEXT, `wear_user` TEXT, `wear_id` INTEGER NOT NULL, `path_on_wear` TEXT NOT NULL, `path_on_local` TEXT, `md5` TEXT, `size` INTEGER NOT NULL, `media_type` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `artist` TEXT, `album` TEXT, `album_cover_path` TEXT, `lyrics_path` TEXT, `local` TEXT, PRIMARY KEY(`path_on_wear`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 stores the identity hash that RoomOpenHelper reads back on each open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"23e5002f6cced83f2f744646f7e73eb6\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker set up before the builder
        // callbacks run, so those callbacks meet a ready database.
        MediaDatabase_Impl.this.mDatabase = _db;
        MediaDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (MediaDatabase_Impl.this.mCallbacks != null) {
          final int _size = MediaDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            MediaDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Room calls this only for a newly created file, after createAllTables; no tables are made
      // here.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null; then no element is called.
        if (MediaDatabase_Impl.this.mCallbacks != null) {
          final int _size = MediaDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            MediaDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 23 matches the columns created in createAllTables. Names, types, NOT NULL flags and key
        // positions must match the CREATE statement exactly, including phoneS_sync_time.
        final HashMap<String, TableInfo.Column> _columnsMediaInfo = new HashMap<String, TableInfo.Column>(23);
        _columnsMediaInfo.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0));
        _columnsMediaInfo.put("uri", new TableInfo.Column("uri", "TEXT", false, 0));
        _columnsMediaInfo.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0));
        _columnsMediaInfo.put("wear_picture_id", new TableInfo.Column("wear_picture_id", "INTEGER", true, 0));
        _columnsMediaInfo.put("wear_create_time", new TableInfo.Column("wear_create_time", "INTEGER", true, 0));
        _columnsMediaInfo.put("phoneS_sync_time", new TableInfo.Column("phoneS_sync_time", "INTEGER", true, 0));
        _columnsMediaInfo.put("is_thumbnail", new TableInfo.Column("is_thumbnail", "INTEGER", true, 0));
        _columnsMediaInfo.put("is_upload", new TableInfo.Column("is_upload", "INTEGER", true, 0));
        _columnsMediaInfo.put("is_local", new TableInfo.Column("is_local", "INTEGER", true, 0));
        _columnsMediaInfo.put("phone_user", new TableInfo.Column("phone_user", "TEXT", false, 0));
        _columnsMediaInfo.put("wear_user", new TableInfo.Column("wear_user", "TEXT", false, 0));
        _columnsMediaInfo.put("wear_id", new TableInfo.Column("wear_id", "INTEGER", true, 0));
        _columnsMediaInfo.put("path_on_wear", new TableInfo.Column("path_on_wear", "TEXT", true, 1));
        _columnsMediaInfo.put("path_on_local", new TableInfo.Column("path_on_local", "TEXT", false, 0));
        _columnsMediaInfo.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
        _columnsMediaInfo.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsMediaInfo.put("media_type", new TableInfo.Column("media_type", "INTEGER", true, 0));
        _columnsMediaInfo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsMediaInfo.put("artist", new TableInfo.Column("artist", "TEXT", false, 0));
        _columnsMediaInfo.put("album", new TableInfo.Column("album", "TEXT", false, 0));
        _columnsMediaInfo.put("album_cover_path", new TableInfo.Column("album_cover_path", "TEXT", false, 0));
        _columnsMediaInfo.put("lyrics_path", new TableInfo.Column("lyrics_path", "TEXT", false, 0));
        _columnsMediaInfo.put("local", new TableInfo.Column("local", "TEXT", false, 0));
        // Both sets are empty, so an index or foreign key added to createAllTables must be added
        // here as well, or the comparison fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaInfo = new TableInfo("media_info", _columnsMediaInfo, _foreignKeysMediaInfo, _indicesMediaInfo);
        // Reads the file's actual schema for media_info. For example, if path_on_wear were created
        // as a nullable column, its Column would differ, equals would be false and opening would
        // stop with an IllegalStateException listing both layouts.
        final TableInfo _existingMediaInfo = TableInfo.read(_db, "media_info");
        if (! _infoMediaInfo.equals(_existingMediaInfo)) {
          throw new IllegalStateException("Migration didn't properly handle media_info(cn.dradaria.fitapp.home.data.MediaData).\n"
                  + " Expected:\n" + _infoMediaInfo + "\n"
                  + " Found:\n" + _existingMediaInfo);
        }
      }
    }, "23e5002f6cced83f2f744646f7e73eb6", "4d022ae125cd934ec8dc944b67f5d9eb");
    // The RoomOpenHelper is the callback, so SQLite's create, upgrade and open events reach the
    // delegate; the name is the builder's, here media.db.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The configured factory builds the helper; the file is opened only when a readable or
    // writable database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The delete runs in a transaction, so a failure rolls it back and no partial clear is left.
      _db.execSQL("DELETE FROM `media_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint folds the write-ahead log back into the file before VACUUM. When an outer
      // transaction opened by the caller is still active, inTransaction is true and VACUUM is
      // skipped, because it cannot run inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Watches only media_info; observers of queries on it are notified when its rows change.
    return new InvalidationTracker(this, "media_info");
  }

  @Override
  public HomeRecordDao getMediaDao() {
    // Double-checked: the lock is taken only while the DAO is still null, and the second check
    // keeps two threads from each building one.
    if (_mediaDao != null) {
      return _mediaDao;
    } else {
      synchronized(this) {
        if(_mediaDao == null) {
          _mediaDao = new MediaInfoDaoImpl(this);
        }
        return _mediaDao;
      }
    }
  }
}
