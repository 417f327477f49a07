/*
 * Defines the SQLite schema behind HealthTotalDatabase and hands out its DAOs, using the Room
 * persistence library. createOpenHelper wraps an anonymous delegate in a RoomOpenHelper:
 * createAllTables builds eleven tables, dropAllTables removes them, and validateMigration checks
 * the schema on disk against the expected one. The tables hold step, calorie and distance totals,
 * heart-rate minimum, maximum, resting and average values, and sleep durations, keyed by an
 * integer date at daily, weekly, monthly and yearly levels (sleep stops at monthly). onOpen stores
 * the opened database and starts the invalidation tracker, which createInvalidationTracker sets to
 * watch the same eleven tables. clearAllTables empties every table in one transaction, and each of
 * the eleven getters builds one DAO implementation on first use and caches it in a volatile field.
 */
package cn.dradaria.fitapp.home.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import cn.dradaria.fitapp.home.db.dao.RecordDao;
import cn.dradaria.fitapp.home.db.dao.SportMonthDaoImpl;
import cn.dradaria.fitapp.home.db.dao.SportMonthDao;
import cn.dradaria.fitapp.home.db.dao.SportWeekDaoImpl;
import cn.dradaria.fitapp.home.db.dao.SportWeekDao;
import cn.dradaria.fitapp.home.db.dao.SportYearDaoImpl;
import cn.dradaria.fitapp.home.db.dao.StepDataDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateDailyDaoImpl;
import cn.dradaria.fitapp.home.db.dao.HeartRateMonthDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateMonthDaoImpl;
import cn.dradaria.fitapp.home.db.dao.HeartRateWeekDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateWeekDaoImpl;
import cn.dradaria.fitapp.home.db.dao.HeartRateYearDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateYearDaoImpl;
import cn.dradaria.fitapp.home.db.dao.SleepDailyDao;
import cn.dradaria.fitapp.home.db.dao.SleepDailyDaoImpl;
import cn.dradaria.fitapp.home.db.dao.SleepMonthDao;
import cn.dradaria.fitapp.home.db.dao.SleepMonthDaoImpl;
import cn.dradaria.fitapp.home.db.dao.SleepWeekDao;
import cn.dradaria.fitapp.home.db.dao.SleepWeekDaoImpl;
import cn.dradaria.fitapp.home.db.dao.SportDailyDao;
import cn.dradaria.fitapp.home.db.dao.SportDailyDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 数据汇总表
 */
public class HealthTotalDatabase_Impl extends HealthTotalDatabase {
  /**
   * volatile is what makes the unlocked null check in the getters correct: without it, a thread
   * could see a non-null reference before the DAO's constructor has finished. This field stays
   * null until getSummaryDao first runs, and from then on it holds that one SportDailyDaoImpl.
   */
  private volatile SportDailyDao sportDailyDao;

  /**
   * Filled once by getDailyDao with a HeartRateDailyDaoImpl, stored under the StepDataDao type;
   * null until that first call.
   */
  private volatile StepDataDao sportWeekDao;

  /**
   * Filled once by getWeeklyDao with a SleepDailyDaoImpl; null until that first call.
   */
  private volatile SleepDailyDao sportMonthDao;

  /**
   * Filled once by getSleepDao with a SportWeekDaoImpl, stored under the SportMonthDao type; null
   * until that first call.
   */
  private volatile SportMonthDao sportYearDao;

  /**
   * Filled once by getGoalDao with a HeartRateWeekDaoImpl; null until that first call.
   */
  private volatile HeartRateWeekDao heartRateDailyDao;

  /**
   * Filled once by getRecordDao with a SleepWeekDaoImpl; null until that first call.
   */
  private volatile SleepWeekDao heartRateWeekDao;

  /**
   * Filled once by getTrendDao with a SportMonthDaoImpl, stored under the RecordDao type; null
   * until that first call.
   */
  private volatile RecordDao heartRateMonthDao;

  /**
   * Filled once by getLogDao with a HeartRateMonthDaoImpl; null until that first call.
   */
  private volatile HeartRateMonthDao heartRateYearDao;

  /**
   * Filled once by getRankDao with a SleepMonthDaoImpl; null until that first call.
   */
  private volatile SleepMonthDao sleepDailyDao;

  /**
   * Filled once by getSessionDao with a SportYearDaoImpl, stored under the SportWeekDao type; null
   * until that first call.
   */
  private volatile SportWeekDao sleepWeekDao;

  /**
   * Filled once by getSettingsDao with a HeartRateYearDaoImpl; null until that first call.
   */
  private volatile HeartRateYearDao sleepMonthDao;

  /**
   * Builds the open helper that Room uses for every connection. The returned helper does not open
   * the file yet; the callbacks below run when a readable or writable database is first requested.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate declares schema version 1. RoomOpenHelper calls createAllTables and then
    // onCreate for a new file. On a version change it runs the configured migrations and then
    // validateMigration, or falls back to dropAllTables plus createAllTables when that is allowed.
    // The first hash string passed after the delegate must equal the one createAllTables writes
    // into room_master_table, because RoomOpenHelper compares the two on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops exactly the eleven tables that createAllTables makes; IF EXISTS lets this run on a
        // file where some of them were never created. Dropping a table also removes its indices,
        // so createAllTables can rebuild them afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `sportdaily`");
        _db.execSQL("DROP TABLE IF EXISTS `sportweek`");
        _db.execSQL("DROP TABLE IF EXISTS `sportmonth`");
        _db.execSQL("DROP TABLE IF EXISTS `sportyear`");
        _db.execSQL("DROP TABLE IF EXISTS `heartratedaily`");
        _db.execSQL("DROP TABLE IF EXISTS `heartrateweek`");
        _db.execSQL("DROP TABLE IF EXISTS `heartratemonth`");
        _db.execSQL("DROP TABLE IF EXISTS `heartrateyear`");
        _db.execSQL("DROP TABLE IF EXISTS `sleepdaily`");
        _db.execSQL("DROP TABLE IF EXISTS `sleepweek`");
        _db.execSQL("DROP TABLE IF EXISTS `sleepmonth`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The date primary key allows one row per date value, so a second insert for the same date
        // conflicts unless the DAO replaces rows. device_id and user are the only nullable
        // columns; every number is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sportdaily` (`date` INTEGER NOT NULL, `step_count` INTEGER NOT NULL, `calorie` INTEGER NOT NULL, `distance` REAL NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, PRIMARY KEY(`date`))");
        // Unlike the table statements, the index statements have no IF NOT EXISTS, so they only
        // succeed where the index is absent, as on a new file or after dropAllTables.
        _db.execSQL("CREATE UNIQUE INDEX `index_sportdaily_date` ON `sportdaily` (`date`)");
        // The weekly, monthly and yearly sport tables match sportdaily except for one extra
        // nullable detail column, giving eight columns in all.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sportweek` (`date` INTEGER NOT NULL, `step_count` INTEGER NOT NULL, `calorie` INTEGER NOT NULL, `distance` REAL NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `detail` TEXT, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_sportweek_date` ON `sportweek` (`date`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sportmonth` (`date` INTEGER NOT NULL, `step_count` INTEGER NOT NULL, `calorie` INTEGER NOT NULL, `distance` REAL NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `detail` TEXT, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_sportmonth_date` ON `sportmonth` (`date`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sportyear` (`date` INTEGER NOT NULL, `step_count` INTEGER NOT NULL, `calorie` INTEGER NOT NULL, `distance` REAL NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `detail` TEXT, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_sportyear_date` ON `sportyear` (`date`)");
        // The daily heart-rate table spells its resting columns resting_max and resting_min, while
        // the weekly, monthly and yearly tables use restingmax and restingmin, so queries must use
        // the spelling of the table they read.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `heartratedaily` (`date` INTEGER NOT NULL, `min` INTEGER NOT NULL, `max` INTEGER NOT NULL, `resting_max` INTEGER NOT NULL, `resting_min` INTEGER NOT NULL, `avg` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_heartratedaily_date` ON `heartratedaily` (`date`)");
        // Besides the resting-column spelling, the weekly heart-rate table differs from
        // heartratedaily only by the nullable detail column: ten columns against nine.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `heartrateweek` (`date` INTEGER NOT NULL, `min` INTEGER NOT NULL, `max` INTEGER NOT NULL, `restingmax` INTEGER NOT NULL, `restingmin` INTEGER NOT NULL, `avg` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `detail` TEXT, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_heartrateweek_date` ON `heartrateweek` (`date`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `heartratemonth` (`date` INTEGER NOT NULL, `min` INTEGER NOT NULL, `max` INTEGER NOT NULL, `restingmax` INTEGER NOT NULL, `restingmin` INTEGER NOT NULL, `avg` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `detail` TEXT, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_heartratemonth_date` ON `heartratemonth` (`date`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `heartrateyear` (`date` INTEGER NOT NULL, `min` INTEGER NOT NULL, `max` INTEGER NOT NULL, `restingmax` INTEGER NOT NULL, `restingmin` INTEGER NOT NULL, `avg` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `detail` TEXT, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_heartrateyear_date` ON `heartrateyear` (`date`)");
        // The sleep tables get no extra index; their only key is the date primary key. sleepdaily
        // alone has start_time and end_time, which makes eleven columns against nine for sleepweek
        // and sleepmonth.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sleepdaily` (`date` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `sleep_duration` INTEGER NOT NULL, `awake_duration` INTEGER NOT NULL, `deep_sleep_duration` INTEGER NOT NULL, `light_sleep_duration` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `detail` TEXT, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sleepweek` (`date` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `sleep_duration` INTEGER NOT NULL, `awake_duration` INTEGER NOT NULL, `deep_sleep_duration` INTEGER NOT NULL, `light_sleep_duration` INTEGER NOT NULL, `detail` TEXT, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sleepmonth` (`date` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `sleep_duration` INTEGER NOT NULL, `awake_duration` INTEGER NOT NULL, `deep_sleep_duration` INTEGER NOT NULL, `light_sleep_duration` INTEGER NOT NULL, `detail` TEXT, PRIMARY KEY(`date`))");
        // room_master_table keeps a single row with id 42 holding the identity hash. INSERT OR
        // REPLACE overwrites that row rather than adding a second one when the tables are
        // recreated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0fee7a544afa9347b4516d23f419f78a\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is initialised with the same
        // handle, and both happen before user callbacks run, so a callback can already query
        // through the database object.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        // mCallbacks is null when no callbacks were registered. The loop uses an index instead of
        // an iterator, and callbacks run in the order they were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs only for a newly created file, after createAllTables, and passes the fresh database
      // to each registered callback in order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Builds the expected description of each table and compares it with what TableInfo.read
      // finds in the file. Tables are checked in a fixed order, and the first mismatch throws
      // IllegalStateException, so any tables after it go unchecked. The exception message holds
      // both descriptions to show which column, index or key differs.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The initial capacity 7 equals the number of columns put below. Capacity is only a sizing
        // hint, so adding a column does not break the map, but the table entry must still match
        // the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsSportDaily = new HashMap<String, TableInfo.Column>(7);
        // TableInfo.Column takes name, declared type, a not-null flag and the column's position in
        // the primary key; date is 1 as the only key column and every other column is 0. device_id
        // and user have not-null false because the CREATE statement gives them no NOT NULL.
        _columnsSportDaily.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsSportDaily.put("step_count", new TableInfo.Column("step_count", "INTEGER", true, 0));
        _columnsSportDaily.put("calorie", new TableInfo.Column("calorie", "INTEGER", true, 0));
        _columnsSportDaily.put("distance", new TableInfo.Column("distance", "REAL", true, 0));
        _columnsSportDaily.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsSportDaily.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsSportDaily.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        // None of the tables declares a foreign key, so each expected set is empty, and any
        // foreign key found on disk would count as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSportDaily = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSportDaily = new HashSet<TableInfo.Index>(1);
        // Expects one unique index on the single column date, with the same name that
        // createAllTables uses; renaming it in one place only would make validation fail.
        _indicesSportDaily.add(new TableInfo.Index("index_sportdaily_date", true, Arrays.asList("date")));
        final TableInfo _infoSportDaily = new TableInfo("sportdaily", _columnsSportDaily, _foreignKeysSportDaily, _indicesSportDaily);
        // Reads the live table's columns, foreign keys and indices from the open database so they
        // can be compared with the expected description.
        final TableInfo _existingSportDaily = TableInfo.read(_db, "sportdaily");
        // Equality covers the table name, every column's type, nullability and key position, and
        // the foreign keys and indices, so any drift between createAllTables and these checks
        // throws here.
        if (! _infoSportDaily.equals(_existingSportDaily)) {
          throw new IllegalStateException("Migration didn't properly handle sportdaily(cn.dradaria.fitapp.home.data.SportDailyData).\n"
                  + " Expected:\n" + _infoSportDaily + "\n"
                  + " Found:\n" + _existingSportDaily);
        }
        // Same as sportdaily plus the nullable detail column, hence capacity 8 and eight entries.
        final HashMap<String, TableInfo.Column> _columnsSportWeek = new HashMap<String, TableInfo.Column>(8);
        _columnsSportWeek.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsSportWeek.put("step_count", new TableInfo.Column("step_count", "INTEGER", true, 0));
        _columnsSportWeek.put("calorie", new TableInfo.Column("calorie", "INTEGER", true, 0));
        _columnsSportWeek.put("distance", new TableInfo.Column("distance", "REAL", true, 0));
        _columnsSportWeek.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsSportWeek.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsSportWeek.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsSportWeek.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSportWeek = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSportWeek = new HashSet<TableInfo.Index>(1);
        _indicesSportWeek.add(new TableInfo.Index("index_sportweek_date", true, Arrays.asList("date")));
        final TableInfo _infoSportWeek = new TableInfo("sportweek", _columnsSportWeek, _foreignKeysSportWeek, _indicesSportWeek);
        final TableInfo _existingSportWeek = TableInfo.read(_db, "sportweek");
        if (! _infoSportWeek.equals(_existingSportWeek)) {
          throw new IllegalStateException("Migration didn't properly handle sportweek(cn.dradaria.fitapp.home.data.SportWeekData).\n"
                  + " Expected:\n" + _infoSportWeek + "\n"
                  + " Found:\n" + _existingSportWeek);
        }
        // The monthly sport check repeats the weekly one with only the table and index names
        // changed.
        final HashMap<String, TableInfo.Column> _columnsSportMonth = new HashMap<String, TableInfo.Column>(8);
        _columnsSportMonth.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsSportMonth.put("step_count", new TableInfo.Column("step_count", "INTEGER", true, 0));
        _columnsSportMonth.put("calorie", new TableInfo.Column("calorie", "INTEGER", true, 0));
        _columnsSportMonth.put("distance", new TableInfo.Column("distance", "REAL", true, 0));
        _columnsSportMonth.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsSportMonth.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsSportMonth.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsSportMonth.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSportMonth = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSportMonth = new HashSet<TableInfo.Index>(1);
        _indicesSportMonth.add(new TableInfo.Index("index_sportmonth_date", true, Arrays.asList("date")));
        final TableInfo _infoSportMonth = new TableInfo("sportmonth", _columnsSportMonth, _foreignKeysSportMonth, _indicesSportMonth);
        final TableInfo _existingSportMonth = TableInfo.read(_db, "sportmonth");
        if (! _infoSportMonth.equals(_existingSportMonth)) {
          throw new IllegalStateException("Migration didn't properly handle sportmonth(cn.dradaria.fitapp.home.data.SportMonthData).\n"
                  + " Expected:\n" + _infoSportMonth + "\n"
                  + " Found:\n" + _existingSportMonth);
        }
        // The yearly sport check again has eight columns and one unique index on date.
        final HashMap<String, TableInfo.Column> _columnsSportYear = new HashMap<String, TableInfo.Column>(8);
        _columnsSportYear.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsSportYear.put("step_count", new TableInfo.Column("step_count", "INTEGER", true, 0));
        _columnsSportYear.put("calorie", new TableInfo.Column("calorie", "INTEGER", true, 0));
        _columnsSportYear.put("distance", new TableInfo.Column("distance", "REAL", true, 0));
        _columnsSportYear.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsSportYear.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsSportYear.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsSportYear.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSportYear = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSportYear = new HashSet<TableInfo.Index>(1);
        _indicesSportYear.add(new TableInfo.Index("index_sportyear_date", true, Arrays.asList("date")));
        final TableInfo _infoSportYear = new TableInfo("sportyear", _columnsSportYear, _foreignKeysSportYear, _indicesSportYear);
        final TableInfo _existingSportYear = TableInfo.read(_db, "sportyear");
        if (! _infoSportYear.equals(_existingSportYear)) {
          throw new IllegalStateException("Migration didn't properly handle sportyear(cn.dradaria.fitapp.home.data.SportYearData).\n"
                  + " Expected:\n" + _infoSportYear + "\n"
                  + " Found:\n" + _existingSportYear);
        }
        // Nine columns here, with the underscored resting_max and resting_min names from the daily
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsHeartRateDaily = new HashMap<String, TableInfo.Column>(9);
        _columnsHeartRateDaily.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsHeartRateDaily.put("min", new TableInfo.Column("min", "INTEGER", true, 0));
        _columnsHeartRateDaily.put("max", new TableInfo.Column("max", "INTEGER", true, 0));
        _columnsHeartRateDaily.put("resting_max", new TableInfo.Column("resting_max", "INTEGER", true, 0));
        _columnsHeartRateDaily.put("resting_min", new TableInfo.Column("resting_min", "INTEGER", true, 0));
        _columnsHeartRateDaily.put("avg", new TableInfo.Column("avg", "INTEGER", true, 0));
        _columnsHeartRateDaily.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsHeartRateDaily.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsHeartRateDaily.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHeartRateDaily = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHeartRateDaily = new HashSet<TableInfo.Index>(1);
        _indicesHeartRateDaily.add(new TableInfo.Index("index_heartratedaily_date", true, Arrays.asList("date")));
        final TableInfo _infoHeartRateDaily = new TableInfo("heartratedaily", _columnsHeartRateDaily, _foreignKeysHeartRateDaily, _indicesHeartRateDaily);
        final TableInfo _existingHeartRateDaily = TableInfo.read(_db, "heartratedaily");
        if (! _infoHeartRateDaily.equals(_existingHeartRateDaily)) {
          throw new IllegalStateException("Migration didn't properly handle heartratedaily(cn.dradaria.fitapp.home.data.HeartRateDailyData).\n"
                  + " Expected:\n" + _infoHeartRateDaily + "\n"
                  + " Found:\n" + _existingHeartRateDaily);
        }
        // Ten columns: the weekly, monthly and yearly heart-rate checks use restingmax and
        // restingmin and add detail.
        final HashMap<String, TableInfo.Column> _columnsHeartRateWeek = new HashMap<String, TableInfo.Column>(10);
        _columnsHeartRateWeek.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsHeartRateWeek.put("min", new TableInfo.Column("min", "INTEGER", true, 0));
        _columnsHeartRateWeek.put("max", new TableInfo.Column("max", "INTEGER", true, 0));
        _columnsHeartRateWeek.put("restingmax", new TableInfo.Column("restingmax", "INTEGER", true, 0));
        _columnsHeartRateWeek.put("restingmin", new TableInfo.Column("restingmin", "INTEGER", true, 0));
        _columnsHeartRateWeek.put("avg", new TableInfo.Column("avg", "INTEGER", true, 0));
        _columnsHeartRateWeek.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsHeartRateWeek.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsHeartRateWeek.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsHeartRateWeek.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHeartRateWeek = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHeartRateWeek = new HashSet<TableInfo.Index>(1);
        _indicesHeartRateWeek.add(new TableInfo.Index("index_heartrateweek_date", true, Arrays.asList("date")));
        final TableInfo _infoHeartRateWeek = new TableInfo("heartrateweek", _columnsHeartRateWeek, _foreignKeysHeartRateWeek, _indicesHeartRateWeek);
        final TableInfo _existingHeartRateWeek = TableInfo.read(_db, "heartrateweek");
        if (! _infoHeartRateWeek.equals(_existingHeartRateWeek)) {
          throw new IllegalStateException("Migration didn't properly handle heartrateweek(cn.dradaria.fitapp.home.data.HeartRateWeekData).\n"
                  + " Expected:\n" + _infoHeartRateWeek + "\n"
                  + " Found:\n" + _existingHeartRateWeek);
        }
        // Matches the heartratemonth CREATE statement column for column, including the single
        // unique date index.
        final HashMap<String, TableInfo.Column> _columnsHeartRateMonth = new HashMap<String, TableInfo.Column>(10);
        _columnsHeartRateMonth.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsHeartRateMonth.put("min", new TableInfo.Column("min", "INTEGER", true, 0));
        _columnsHeartRateMonth.put("max", new TableInfo.Column("max", "INTEGER", true, 0));
        _columnsHeartRateMonth.put("restingmax", new TableInfo.Column("restingmax", "INTEGER", true, 0));
        _columnsHeartRateMonth.put("restingmin", new TableInfo.Column("restingmin", "INTEGER", true, 0));
        _columnsHeartRateMonth.put("avg", new TableInfo.Column("avg", "INTEGER", true, 0));
        _columnsHeartRateMonth.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsHeartRateMonth.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsHeartRateMonth.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsHeartRateMonth.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHeartRateMonth = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHeartRateMonth = new HashSet<TableInfo.Index>(1);
        _indicesHeartRateMonth.add(new TableInfo.Index("index_heartratemonth_date", true, Arrays.asList("date")));
        final TableInfo _infoHeartRateMonth = new TableInfo("heartratemonth", _columnsHeartRateMonth, _foreignKeysHeartRateMonth, _indicesHeartRateMonth);
        final TableInfo _existingHeartRateMonth = TableInfo.read(_db, "heartratemonth");
        if (! _infoHeartRateMonth.equals(_existingHeartRateMonth)) {
          throw new IllegalStateException("Migration didn't properly handle heartratemonth(cn.dradaria.fitapp.home.data.HeartRateMonthData).\n"
                  + " Expected:\n" + _infoHeartRateMonth + "\n"
                  + " Found:\n" + _existingHeartRateMonth);
        }
        // The last heart-rate check; after it only the three sleep tables remain.
        final HashMap<String, TableInfo.Column> _columnsHeartRateYear = new HashMap<String, TableInfo.Column>(10);
        _columnsHeartRateYear.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsHeartRateYear.put("min", new TableInfo.Column("min", "INTEGER", true, 0));
        _columnsHeartRateYear.put("max", new TableInfo.Column("max", "INTEGER", true, 0));
        _columnsHeartRateYear.put("restingmax", new TableInfo.Column("restingmax", "INTEGER", true, 0));
        _columnsHeartRateYear.put("restingmin", new TableInfo.Column("restingmin", "INTEGER", true, 0));
        _columnsHeartRateYear.put("avg", new TableInfo.Column("avg", "INTEGER", true, 0));
        _columnsHeartRateYear.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsHeartRateYear.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsHeartRateYear.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsHeartRateYear.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHeartRateYear = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHeartRateYear = new HashSet<TableInfo.Index>(1);
        _indicesHeartRateYear.add(new TableInfo.Index("index_heartrateyear_date", true, Arrays.asList("date")));
        final TableInfo _infoHeartRateYear = new TableInfo("heartrateyear", _columnsHeartRateYear, _foreignKeysHeartRateYear, _indicesHeartRateYear);
        final TableInfo _existingHeartRateYear = TableInfo.read(_db, "heartrateyear");
        if (! _infoHeartRateYear.equals(_existingHeartRateYear)) {
          throw new IllegalStateException("Migration didn't properly handle heartrateyear(cn.dradaria.fitapp.home.data.HeartRateYearData).\n"
                  + " Expected:\n" + _infoHeartRateYear + "\n"
                  + " Found:\n" + _existingHeartRateYear);
        }
        // Eleven columns, matching the sleepdaily CREATE statement, including start_time and
        // end_time, which the weekly and monthly sleep tables lack.
        final HashMap<String, TableInfo.Column> _columnsSleepDaily = new HashMap<String, TableInfo.Column>(11);
        _columnsSleepDaily.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsSleepDaily.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsSleepDaily.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsSleepDaily.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsSleepDaily.put("sleep_duration", new TableInfo.Column("sleep_duration", "INTEGER", true, 0));
        _columnsSleepDaily.put("awake_duration", new TableInfo.Column("awake_duration", "INTEGER", true, 0));
        _columnsSleepDaily.put("deep_sleep_duration", new TableInfo.Column("deep_sleep_duration", "INTEGER", true, 0));
        _columnsSleepDaily.put("light_sleep_duration", new TableInfo.Column("light_sleep_duration", "INTEGER", true, 0));
        _columnsSleepDaily.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0));
        _columnsSleepDaily.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0));
        _columnsSleepDaily.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepDaily = new HashSet<TableInfo.ForeignKey>(0);
        // An empty index set because the sleep tables get no CREATE INDEX. Adding an index in
        // createAllTables needs a matching entry here, or every later validation would throw.
        final HashSet<TableInfo.Index> _indicesSleepDaily = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleepDaily = new TableInfo("sleepdaily", _columnsSleepDaily, _foreignKeysSleepDaily, _indicesSleepDaily);
        final TableInfo _existingSleepDaily = TableInfo.read(_db, "sleepdaily");
        if (! _infoSleepDaily.equals(_existingSleepDaily)) {
          throw new IllegalStateException("Migration didn't properly handle sleepdaily(cn.dradaria.fitapp.home.data.SleepDailyData).\n"
                  + " Expected:\n" + _infoSleepDaily + "\n"
                  + " Found:\n" + _existingSleepDaily);
        }
        // Nine columns: sleepdaily's set without start_time and end_time.
        final HashMap<String, TableInfo.Column> _columnsSleepWeek = new HashMap<String, TableInfo.Column>(9);
        _columnsSleepWeek.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsSleepWeek.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsSleepWeek.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsSleepWeek.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsSleepWeek.put("sleep_duration", new TableInfo.Column("sleep_duration", "INTEGER", true, 0));
        _columnsSleepWeek.put("awake_duration", new TableInfo.Column("awake_duration", "INTEGER", true, 0));
        _columnsSleepWeek.put("deep_sleep_duration", new TableInfo.Column("deep_sleep_duration", "INTEGER", true, 0));
        _columnsSleepWeek.put("light_sleep_duration", new TableInfo.Column("light_sleep_duration", "INTEGER", true, 0));
        _columnsSleepWeek.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepWeek = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepWeek = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleepWeek = new TableInfo("sleepweek", _columnsSleepWeek, _foreignKeysSleepWeek, _indicesSleepWeek);
        final TableInfo _existingSleepWeek = TableInfo.read(_db, "sleepweek");
        if (! _infoSleepWeek.equals(_existingSleepWeek)) {
          throw new IllegalStateException("Migration didn't properly handle sleepweek(cn.dradaria.fitapp.home.data.SleepWeekData).\n"
                  + " Expected:\n" + _infoSleepWeek + "\n"
                  + " Found:\n" + _existingSleepWeek);
        }
        // The final check. If it passes, validateMigration returns normally and opening goes on.
        final HashMap<String, TableInfo.Column> _columnsSleepMonth = new HashMap<String, TableInfo.Column>(9);
        _columnsSleepMonth.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
        _columnsSleepMonth.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsSleepMonth.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsSleepMonth.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsSleepMonth.put("sleep_duration", new TableInfo.Column("sleep_duration", "INTEGER", true, 0));
        _columnsSleepMonth.put("awake_duration", new TableInfo.Column("awake_duration", "INTEGER", true, 0));
        _columnsSleepMonth.put("deep_sleep_duration", new TableInfo.Column("deep_sleep_duration", "INTEGER", true, 0));
        _columnsSleepMonth.put("light_sleep_duration", new TableInfo.Column("light_sleep_duration", "INTEGER", true, 0));
        _columnsSleepMonth.put("detail", new TableInfo.Column("detail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepMonth = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepMonth = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleepMonth = new TableInfo("sleepmonth", _columnsSleepMonth, _foreignKeysSleepMonth, _indicesSleepMonth);
        final TableInfo _existingSleepMonth = TableInfo.read(_db, "sleepmonth");
        if (! _infoSleepMonth.equals(_existingSleepMonth)) {
          throw new IllegalStateException("Migration didn't properly handle sleepmonth(cn.dradaria.fitapp.home.data.SleepMonthData).\n"
                  + " Expected:\n" + _infoSleepMonth + "\n"
                  + " Found:\n" + _existingSleepMonth);
        }
      }
    }, "0fee7a544afa9347b4516d23f419f78a", "eea1804b751b9cd5d5caaaac2161325e");
    // Joins the caller's context, the database name from the configuration and the RoomOpenHelper
    // callback into one helper configuration. A null name gives an in-memory database with SQLite
    // open helpers.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory comes from the configuration, so the helper implementation can be swapped
    // without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Deletes every row from all eleven tables but keeps the schema. It then checkpoints the
   * write-ahead log and vacuums, so the space taken by the deleted rows can be freed on disk.
   */
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and the VACUUM below block until
    // done.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through the database class rather than _db, so Room's own transaction
      // steps run around the deletes.
      super.beginTransaction();
      // Rows are removed table by table; no table here references another, so the order does not
      // matter.
      _db.execSQL("DELETE FROM `sportdaily`");
      _db.execSQL("DELETE FROM `sportweek`");
      _db.execSQL("DELETE FROM `sportmonth`");
      _db.execSQL("DELETE FROM `sportyear`");
      _db.execSQL("DELETE FROM `heartratedaily`");
      _db.execSQL("DELETE FROM `heartrateweek`");
      _db.execSQL("DELETE FROM `heartratemonth`");
      _db.execSQL("DELETE FROM `heartrateyear`");
      _db.execSQL("DELETE FROM `sleepdaily`");
      _db.execSQL("DELETE FROM `sleepweek`");
      _db.execSQL("DELETE FROM `sleepmonth`");
      // Reached only if all eleven deletes succeed. If one throws, endTransaction in the finally
      // block rolls them all back.
      super.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing or rolling back depending on whether
      // setTransactionSuccessful ran.
      super.endTransaction();
      // Runs even after a failed delete, since it sits in the finally block. The query returns a
      // cursor, which is closed at once because only the checkpoint's side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had already opened an outer
      // transaction, endTransaction only closes the inner level, so the vacuum is skipped in that
      // case.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The tracker watches these eleven tables, and observers can only be notified about tables
   * listed here, so a new table needs to be added both to createAllTables and to this list.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "sportdaily","sportweek","sportmonth","sportyear","heartratedaily","heartrateweek","heartratemonth","heartrateyear","sleepdaily","sleepweek","sleepmonth");
  }

  // Each DAO is created lazily once, with double-checked locking.
  @Override
  public SportDailyDao getSummaryDao() {
    // Fast path: once the DAO exists, the volatile read returns it without taking the lock.
    if (sportDailyDao != null) {
      return sportDailyDao;
    } else {
      // Locks on the database object itself, the same monitor every getter uses, so two getters
      // cannot build their DAOs at the same time.
      synchronized(this) {
        // The check is repeated inside the lock because another thread may have created the DAO
        // while this one waited; without it, two instances could be built and one of them handed
        // out.
        if(sportDailyDao == null) {
          sportDailyDao = new SportDailyDaoImpl(this);
        }
        return sportDailyDao;
      }
    }
  }

  /**
   * Returns the cached HeartRateDailyDaoImpl through the StepDataDao interface, building it under
   * the lock on the first call.
   */
  @Override
  public StepDataDao getDailyDao() {
    if (sportWeekDao != null) {
      return sportWeekDao;
    } else {
      synchronized(this) {
        if(sportWeekDao == null) {
          sportWeekDao = new HeartRateDailyDaoImpl(this);
        }
        return sportWeekDao;
      }
    }
  }

  /**
   * Returns one SleepDailyDaoImpl bound to this database; later calls get the same instance.
   */
  @Override
  public SleepDailyDao getWeeklyDao() {
    if (sportMonthDao != null) {
      return sportMonthDao;
    } else {
      synchronized(this) {
        if(sportMonthDao == null) {
          sportMonthDao = new SleepDailyDaoImpl(this);
        }
        return sportMonthDao;
      }
    }
  }

  /**
   * Returns the cached SportWeekDaoImpl through the SportMonthDao interface, building it under the
   * lock on the first call.
   */
  @Override
  public SportMonthDao getSleepDao() {
    if (sportYearDao != null) {
      return sportYearDao;
    } else {
      synchronized(this) {
        if(sportYearDao == null) {
          sportYearDao = new SportWeekDaoImpl(this);
        }
        return sportYearDao;
      }
    }
  }

  /**
   * Returns one HeartRateWeekDaoImpl; the null check is repeated inside the lock, as in
   * getSummaryDao.
   */
  @Override
  public HeartRateWeekDao getGoalDao() {
    if (heartRateDailyDao != null) {
      return heartRateDailyDao;
    } else {
      synchronized(this) {
        if(heartRateDailyDao == null) {
          heartRateDailyDao = new HeartRateWeekDaoImpl(this);
        }
        return heartRateDailyDao;
      }
    }
  }

  /**
   * Returns one SleepWeekDaoImpl bound to this database; later calls get the same instance.
   */
  @Override
  public SleepWeekDao getRecordDao() {
    if (heartRateWeekDao != null) {
      return heartRateWeekDao;
    } else {
      synchronized(this) {
        if(heartRateWeekDao == null) {
          heartRateWeekDao = new SleepWeekDaoImpl(this);
        }
        return heartRateWeekDao;
      }
    }
  }

  /**
   * Returns the cached SportMonthDaoImpl through the RecordDao interface, building it under the
   * lock on the first call.
   */
  @Override
  public RecordDao getTrendDao() {
    if (heartRateMonthDao != null) {
      return heartRateMonthDao;
    } else {
      synchronized(this) {
        if(heartRateMonthDao == null) {
          heartRateMonthDao = new SportMonthDaoImpl(this);
        }
        return heartRateMonthDao;
      }
    }
  }

  /**
   * Returns one HeartRateMonthDaoImpl bound to this database; later calls get the same instance.
   */
  @Override
  public HeartRateMonthDao getLogDao() {
    if (heartRateYearDao != null) {
      return heartRateYearDao;
    } else {
      synchronized(this) {
        if(heartRateYearDao == null) {
          heartRateYearDao = new HeartRateMonthDaoImpl(this);
        }
        return heartRateYearDao;
      }
    }
  }

  /**
   * Returns one SleepMonthDaoImpl, built on first use under the lock on this object.
   */
  @Override
  public SleepMonthDao getRankDao() {
    if (sleepDailyDao != null) {
      return sleepDailyDao;
    } else {
      synchronized(this) {
        if(sleepDailyDao == null) {
          sleepDailyDao = new SleepMonthDaoImpl(this);
        }
        return sleepDailyDao;
      }
    }
  }

  /**
   * Returns the cached SportYearDaoImpl through the SportWeekDao interface, building it under the
   * lock on the first call.
   */
  @Override
  public SportWeekDao getSessionDao() {
    if (sleepWeekDao != null) {
      return sleepWeekDao;
    } else {
      synchronized(this) {
        if(sleepWeekDao == null) {
          sleepWeekDao = new SportYearDaoImpl(this);
        }
        return sleepWeekDao;
      }
    }
  }

  /**
   * Returns one HeartRateYearDaoImpl bound to this database; later calls get the same instance.
   */
  @Override
  public HeartRateYearDao getSettingsDao() {
    if (sleepMonthDao != null) {
      return sleepMonthDao;
    } else {
      synchronized(this) {
        if(sleepMonthDao == null) {
          sleepMonthDao = new HeartRateYearDaoImpl(this);
        }
        return sleepMonthDao;
      }
    }
  }
}
