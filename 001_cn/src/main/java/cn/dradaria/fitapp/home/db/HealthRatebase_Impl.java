/*
 * Room's concrete implementation of HealthRatebase. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, opens and checks the heartratehour table, and the helper it returns opens
 * the file only on demand. The schema is spelled out in three places (createAllTables,
 * validateMigration and the identity hash), and these must change together. clearAllTables and the
 * invalidation tracker touch heartratehour alone, and getHeartRateHourDao hands out one DAO bound
 * to this database.
 */
package cn.dradaria.fitapp.home.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import cn.dradaria.fitapp.home.db.dao.HeartRateDetailDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateHourDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class HealthRatebase_Impl extends HealthRatebase {
  /**
   * Created on the first getHeartRateHourDao call and reused afterwards; volatile, so the unlocked
   * read sees a fully built DAO.
   */
  private volatile HeartRateDetailDao _heartRateHourDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The hash inserted into room_master_table in createAllTables must stay identical to the first hash passed
    // after the delegate, or the stored identity will not match.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Drops only the entity table; room_master_table stays, and createAllTables overwrites its
      // hash row when the table is rebuilt.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `heartratehour`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column type, NOT NULL flag, primary key and index created here must match the
        // expected TableInfo built in validateMigration, or it throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `heartratehour` (`date` INTEGER NOT NULL, `min` INTEGER NOT NULL, `max` INTEGER NOT NULL, `resting_max` INTEGER NOT NULL, `resting_min` INTEGER NOT NULL, `avg` INTEGER NOT NULL, `resting_avg` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `data_count` INTEGER NOT NULL, `resting_count` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        // date is already the primary key, but this index must still exist because
        // validateMigration expects index_heartratehour_date.
        _db.execSQL("CREATE UNIQUE INDEX `index_heartratehour_date` ON `heartratehour` (`date`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash that RoomOpenHelper compares on open, to catch a
        // schema that changed without a version bump.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d01ab069f340310f90678f48266e3ca1\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised and before any callback runs, so both
        // can already use the open connection.
        HealthRatebase_Impl.this.mDatabase = _db;
        HealthRatebase_Impl.this.internalInitInvalidationTracker(_db);
        // mCallbacks may be null; then no element receives the database.
        if (HealthRatebase_Impl.this.mCallbacks != null) {
          final int _size = HealthRatebase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            HealthRatebase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Room runs this after createAllTables on a newly created file; it creates nothing itself
      // and only forwards to callbacks added through the builder.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (HealthRatebase_Impl.this.mCallbacks != null) {
          final int _size = HealthRatebase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            HealthRatebase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 12 matches the twelve columns created in createAllTables. The last argument is the
        // primary-key position: 1 for date, 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsHeartrateHour = new HashMap<String, TableInfo.Column>(12);
        _columnsHeartrateHour.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsHeartrateHour.put("min", new TableInfo.Column("min", "INTEGER", true, 0));
        _columnsHeartrateHour.put("max", new TableInfo.Column("max", "INTEGER", true, 0));
        _columnsHeartrateHour.put("resting_max", new TableInfo.Column("resting_max", "INTEGER", true, 0));
        _columnsHeartrateHour.put("resting_min", new TableInfo.Column("resting_min", "INTEGER", true, 0));
        _columnsHeartrateHour.put("avg", new TableInfo.Column("avg", "INTEGER", true, 0));
        _columnsHeartrateHour.put("resting_avg", new TableInfo.Column("resting_avg", "INTEGER", true, 0));
        _columnsHeartrateHour.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsHeartrateHour.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsHeartrateHour.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsHeartrateHour.put("data_count", new TableInfo.Column("data_count", "INTEGER", true, 0));
        _columnsHeartrateHour.put("resting_count", new TableInfo.Column("resting_count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHeartrateHour = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHeartrateHour = new HashSet<TableInfo.Index>(1);
        _indicesHeartrateHour.add(new TableInfo.Index("index_heartratehour_date", true, Arrays.asList("date")));
        final TableInfo _infoHeartrateHour = new TableInfo("heartratehour", _columnsHeartrateHour, _foreignKeysHeartrateHour, _indicesHeartrateHour);
        // Reads the table's real columns, keys and indices from the file. For example, if
        // resting_count were stored without NOT NULL, its notNull flag would differ, equals would
        // fail and the open would throw with both descriptions.
        final TableInfo _existingHeartrateHour = TableInfo.read(_db, "heartratehour");
        if (! _infoHeartrateHour.equals(_existingHeartrateHour)) {
          throw new IllegalStateException("Migration didn't properly handle heartratehour(cn.dradaria.fitapp.home.data.HeartRateHourData).\n"
                  + " Expected:\n" + _infoHeartrateHour + "\n"
                  + " Found:\n" + _existingHeartrateHour);
        }
      }
    }, "d01ab069f340310f90678f48266e3ca1", "6d5c100c4973e202943ac01c41d4486e");
    // The RoomOpenHelper is set as the SQLite callback, so create, upgrade and open events pass
    // through the delegate above; the file name comes from the builder, here healthratehour.db.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory carried in the configuration builds the real helper; no file is opened until a
    // readable or writable database is requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `heartratehour`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint copies write-ahead log pages back into the main file before VACUUM shrinks
      // it. If the caller holds an outer transaction, endTransaction leaves it open, inTransaction
      // stays true and VACUUM, which cannot run in a transaction, is skipped.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only heartratehour is watched, so observers of queries on it are told when its rows change.
    return new InvalidationTracker(this, "heartratehour");
  }

  @Override
  public HeartRateDetailDao getHeartRateHourDao() {
    // Double-checked: once the DAO exists, the fast path skips the lock, and the second check
    // inside the lock stops two threads from each creating a HeartRateHourDaoImpl.
    if (_heartRateHourDao != null) {
      return _heartRateHourDao;
    } else {
      synchronized(this) {
        if(_heartRateHourDao == null) {
          _heartRateHourDao = new HeartRateHourDaoImpl(this);
        }
        return _heartRateHourDao;
      }
    }
  }
}
