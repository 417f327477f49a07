/*
 * Defines the concrete Room database behind four tables: health, heart_rate, sleep and sport.
 * createOpenHelper wires a RoomOpenHelper delegate that Room drives to create, drop or check the
 * schema and to pass open and create events on to registered callbacks. clearAllTables empties
 * every table in one transaction, then checkpoints and vacuums the file. Four getters each build
 * one DAO on first use and cache it in a volatile field, using double-checked locking on this
 * object so every caller shares the same instance.
 */
package cn.dradaria.fitapp.home.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import cn.dradaria.fitapp.home.db.dao.ActivityDailyDao;
import cn.dradaria.fitapp.home.db.dao.DataRecordDao;
import cn.dradaria.fitapp.home.db.dao.HealthDaoImpl;
import cn.dradaria.fitapp.home.db.dao.HeartRateDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateDaoImpl;
import cn.dradaria.fitapp.home.db.dao.SleepDaoImpl;
import cn.dradaria.fitapp.home.db.dao.SportDaoImpl;
import cn.dradaria.fitapp.home.db.dao.SportDataDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class StatusDatabase_Impl extends StatusDatabase {
  /**
   * Each cached DAO is volatile so a thread that sees a non-null value from the unlocked check
   * also sees a fully constructed object.
   */
  private volatile DataRecordDao healthDao;

  private volatile HeartRateDao heartRateDao;

  private volatile ActivityDailyDao sleepDao;

  private volatile SportDataDao sportDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1, and the two hash strings passed at the end are what
    // RoomOpenHelper compares with the row in room_master_table to decide whether the stored
    // schema still matches this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets the drop run on a database where some or all of these tables were never
        // created, without throwing.
        _db.execSQL("DROP TABLE IF EXISTS `health`");
        _db.execSQL("DROP TABLE IF EXISTS `heart_rate`");
        _db.execSQL("DROP TABLE IF EXISTS `sleep`");
        _db.execSQL("DROP TABLE IF EXISTS `sport`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // data_id is the primary key in every table; health also gets a separate unique index on
        // the same column, and validateMigration expects that index to be present.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `health` (`data_id` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `time_tick` INTEGER NOT NULL, `date` TEXT, `step_count` INTEGER NOT NULL, `calorie` INTEGER NOT NULL, `mileage` INTEGER NOT NULL, `hour_data` TEXT, PRIMARY KEY(`data_id`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_health_data_id` ON `health` (`data_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `heart_rate` (`data_id` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `start_time` INTEGER NOT NULL, `value` INTEGER NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`data_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sleep` (`data_id` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `detail` TEXT, PRIMARY KEY(`data_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sport` (`data_id` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `type` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `target_type` TEXT, `target_value` INTEGER NOT NULL, `miles` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `calorie` INTEGER NOT NULL, `avg_heart_rage` REAL NOT NULL, `step_count` INTEGER NOT NULL, `trace_file_path` TEXT, `fid` TEXT, `trace_file_size` INTEGER NOT NULL, `trace_file_md5` TEXT, PRIMARY KEY(`data_id`))");
        // The master table keeps one row under a fixed id, so INSERT OR REPLACE overwrites it
        // instead of adding a second hash row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"30eb22ec8c9e9130ca0535681c745efc\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is stored on the database object before the invalidation tracker is
        // set up and before any callback runs, so code they trigger can already use it.
        StatusDatabase_Impl.this.mDatabase = _db;
        StatusDatabase_Impl.this.internalInitInvalidationTracker(_db);
        // mCallbacks is null when no callbacks were registered, so the loop is skipped; otherwise
        // each callback is called in list order.
        if (StatusDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = StatusDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            StatusDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the file was newly created, after createAllTables, so callbacks see the
        // finished schema.
        if (StatusDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = StatusDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            StatusDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected shape of each table is rebuilt here and compared with what TableInfo.read
        // finds on disk. Each Column gives its name, SQL type, whether it is NOT NULL, and its
        // primary key position (1 for data_id, 0 for every other column). The map capacity matches
        // the column count, ten here.
        final HashMap<String, TableInfo.Column> _columnsHealth = new HashMap<String, TableInfo.Column>(10);
        _columnsHealth.put("data_id", new TableInfo.Column("data_id", "INTEGER", true, 1));
        _columnsHealth.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsHealth.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsHealth.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsHealth.put("time_tick", new TableInfo.Column("time_tick", "INTEGER", true, 0));
        _columnsHealth.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsHealth.put("step_count", new TableInfo.Column("step_count", "INTEGER", true, 0));
        _columnsHealth.put("calorie", new TableInfo.Column("calorie", "INTEGER", true, 0));
        _columnsHealth.put("mileage", new TableInfo.Column("mileage", "INTEGER", true, 0));
        _columnsHealth.put("hour_data", new TableInfo.Column("hour_data", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHealth = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHealth = new HashSet<TableInfo.Index>(1);
        // The expected index is unique, is named index_health_data_id and covers only data_id; a
        // missing or renamed index also fails the equality check.
        _indicesHealth.add(new TableInfo.Index("index_health_data_id", true, Arrays.asList("data_id")));
        final TableInfo _infoHealth = new TableInfo("health", _columnsHealth, _foreignKeysHealth, _indicesHealth);
        final TableInfo _existingHealth = TableInfo.read(_db, "health");
        // Any difference in columns, types, nullability, keys or indices throws an
        // IllegalStateException whose message shows both versions, which stops the database from
        // opening with a schema that does not match.
        if (! _infoHealth.equals(_existingHealth)) {
          throw new IllegalStateException("Migration didn't properly handle health(cn.dradaria.fitapp.home.data.HealthData).\n"
                  + " Expected:\n" + _infoHealth + "\n"
                  + " Found:\n" + _existingHealth);
        }
        final HashMap<String, TableInfo.Column> _columnsHeartRate = new HashMap<String, TableInfo.Column>(7);
        _columnsHeartRate.put("data_id", new TableInfo.Column("data_id", "INTEGER", true, 1));
        _columnsHeartRate.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsHeartRate.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsHeartRate.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsHeartRate.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0));
        _columnsHeartRate.put("value", new TableInfo.Column("value", "INTEGER", true, 0));
        _columnsHeartRate.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHeartRate = new HashSet<TableInfo.ForeignKey>(0);
        // heart_rate expects no indices, so an extra index added to it by a migration would also
        // fail validation.
        final HashSet<TableInfo.Index> _indicesHeartRate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHeartRate = new TableInfo("heart_rate", _columnsHeartRate, _foreignKeysHeartRate, _indicesHeartRate);
        final TableInfo _existingHeartRate = TableInfo.read(_db, "heart_rate");
        if (! _infoHeartRate.equals(_existingHeartRate)) {
          throw new IllegalStateException("Migration didn't properly handle heart_rate(cn.dradaria.fitapp.home.data.HeartRateData).\n"
                  + " Expected:\n" + _infoHeartRate + "\n"
                  + " Found:\n" + _existingHeartRate);
        }
        final HashMap<String, TableInfo.Column> _columnsSleep = new HashMap<String, TableInfo.Column>(7);
        _columnsSleep.put("data_id", new TableInfo.Column("data_id", "INTEGER", true, 1));
        _columnsSleep.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsSleep.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsSleep.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsSleep.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0));
        _columnsSleep.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0));
        _columnsSleep.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleep = new HashSet<TableInfo.ForeignKey>(0);
        // The sleep table is checked the same way: seven columns, no foreign keys and no indices.
        final HashSet<TableInfo.Index> _indicesSleep = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleep = new TableInfo("sleep", _columnsSleep, _foreignKeysSleep, _indicesSleep);
        final TableInfo _existingSleep = TableInfo.read(_db, "sleep");
        if (! _infoSleep.equals(_existingSleep)) {
          throw new IllegalStateException("Migration didn't properly handle sleep(cn.dradaria.fitapp.home.data.SleepData).\n"
                  + " Expected:\n" + _infoSleep + "\n"
                  + " Found:\n" + _existingSleep);
        }
        // The sport table has 18 columns; avg_heart_rage is the only REAL column and must be NOT
        // NULL, while text columns such as fid and trace_file_md5 may be null.
        final HashMap<String, TableInfo.Column> _columnsSport = new HashMap<String, TableInfo.Column>(18);
        _columnsSport.put("data_id", new TableInfo.Column("data_id", "INTEGER", true, 1));
        _columnsSport.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsSport.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsSport.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsSport.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsSport.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0));
        _columnsSport.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0));
        _columnsSport.put("target_type", new TableInfo.Column("target_type", "TEXT", false, 0));
        _columnsSport.put("target_value", new TableInfo.Column("target_value", "INTEGER", true, 0));
        _columnsSport.put("miles", new TableInfo.Column("miles", "INTEGER", true, 0));
        _columnsSport.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsSport.put("calorie", new TableInfo.Column("calorie", "INTEGER", true, 0));
        _columnsSport.put("avg_heart_rage", new TableInfo.Column("avg_heart_rage", "REAL", true, 0));
        _columnsSport.put("step_count", new TableInfo.Column("step_count", "INTEGER", true, 0));
        _columnsSport.put("trace_file_path", new TableInfo.Column("trace_file_path", "TEXT", false, 0));
        _columnsSport.put("fid", new TableInfo.Column("fid", "TEXT", false, 0));
        _columnsSport.put("trace_file_size", new TableInfo.Column("trace_file_size", "INTEGER", true, 0));
        _columnsSport.put("trace_file_md5", new TableInfo.Column("trace_file_md5", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSport = new TableInfo("sport", _columnsSport, _foreignKeysSport, _indicesSport);
        final TableInfo _existingSport = TableInfo.read(_db, "sport");
        if (! _infoSport.equals(_existingSport)) {
          throw new IllegalStateException("Migration didn't properly handle sport(cn.dradaria.fitapp.home.data.SportData).\n"
                  + " Expected:\n" + _infoSport + "\n"
                  + " Found:\n" + _existingSport);
        }
      }
    }, "30eb22ec8c9e9130ca0535681c745efc", "2ef3dede7b9df315ae1637beef98639c");
    // The helper opens the file named in the Room configuration and routes its lifecycle through
    // the callback above; the factory from the configuration builds the actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes run in one transaction. If any of them throws, setTransactionSuccessful
      // is skipped and endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `health`");
      _db.execSQL("DELETE FROM `heart_rate`");
      _db.execSQL("DELETE FROM `sleep`");
      _db.execSQL("DELETE FROM `sport`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so it happens even after a failed delete. The checkpoint result is closed
      // at once because only its side effect is needed. VACUUM is issued only when no transaction
      // is still open on this connection, since SQLite rejects VACUUM inside a transaction, for
      // example when clearAllTables is called from within an outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The table names listed here are the ones whose changes observers can be told about, so they
    // must match the tables created above.
    return new InvalidationTracker(this, "health","heart_rate","sleep","sport");
  }

  @Override
  public DataRecordDao getSportDao() {
    // Fast path without locking once the DAO exists; the check inside the lock makes sure two
    // threads that both saw null still create only one HealthDaoImpl.
    if (healthDao != null) {
      return healthDao;
    } else {
      synchronized(this) {
        if(healthDao == null) {
          healthDao = new HealthDaoImpl(this);
        }
        return healthDao;
      }
    }
  }

  @Override
  public HeartRateDao getStepDao() {
    // Same lazy pattern: getStepDao builds and caches a HeartRateDaoImpl bound to this database.
    if (heartRateDao != null) {
      return heartRateDao;
    } else {
      synchronized(this) {
        if(heartRateDao == null) {
          heartRateDao = new HeartRateDaoImpl(this);
        }
        return heartRateDao;
      }
    }
  }

  @Override
  public ActivityDailyDao getHeartDao() {
    // getHeartDao caches a SleepDaoImpl in sleepDao, using the same locking on this object.
    if (sleepDao != null) {
      return sleepDao;
    } else {
      synchronized(this) {
        if(sleepDao == null) {
          sleepDao = new SleepDaoImpl(this);
        }
        return sleepDao;
      }
    }
  }

  @Override
  public SportDataDao getCalorieDao() {
    // getCalorieDao caches a SportDaoImpl in sportDao. All four getters lock on the same monitor,
    // so first-time creation of different DAOs is serialized.
    if (sportDao != null) {
      return sportDao;
    } else {
      synchronized(this) {
        if(sportDao == null) {
          sportDao = new SportDaoImpl(this);
        }
        return sportDao;
      }
    }
  }
}
