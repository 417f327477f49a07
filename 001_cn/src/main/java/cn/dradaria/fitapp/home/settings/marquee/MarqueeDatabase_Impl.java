/*
 * Room's implementation of the marquee database. createOpenHelper links a RoomOpenHelper delegate
 * that creates the tables, drops them and checks their schema into the SQLite open helper factory
 * from the configuration. createInvalidationTracker watches marquee_info for changes.
 * clearAllTables empties that table and compacts the file. marqueeDao creates its DAO once.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import cn.dradaria.fitapp.home.settings.marquee.dao.MarqueeDao;
import cn.dradaria.fitapp.home.settings.marquee.dao.MarqueeDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class MarqueeDatabase_Impl extends MarqueeDatabase {
    private volatile MarqueeDao _marqueeDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate version 1 matches the version in @Database. The two strings after the delegate
        // are the identity hash and the legacy hash. RoomOpenHelper compares them with the
        // identity_hash row written below when it opens an existing file.
        final RoomOpenHelper _openCallback =
        new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The create SQL, the column map in validateMigration and the two hash strings describe the same
                // schema. Changing one without the others makes the check in e fail.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `marquee_info` (`marquee_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user` TEXT, `uploaded` INTEGER NOT NULL, `content` TEXT, `color` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 is the single row that Room reads back to check the schema identity.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"eb2c9be0fe31540e722d6d0b511a4be9\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Called when a migration is allowed to be destructive: the table is dropped and
                // then created again by createAllTables.
                _db.execSQL("DROP TABLE IF EXISTS `marquee_info`");
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database must be stored and the invalidation tracker set up before user
                // callbacks run, so that queries they issue are tracked.
                MarqueeDatabase_Impl.this.mDatabase = _db;
                MarqueeDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (MarqueeDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = MarqueeDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        MarqueeDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (MarqueeDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = MarqueeDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        MarqueeDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column is (name, type, notNull, primary key position). marquee_id is the
                // only key column, at position 1. user and content are the only columns that may
                // be null.
                final HashMap<String, TableInfo.Column> _columnsMarqueeInfo = new HashMap<String, TableInfo.Column>(6);
                _columnsMarqueeInfo.put("marquee_id", new TableInfo.Column("marquee_id", "INTEGER", true, 1));
                _columnsMarqueeInfo.put("user", new TableInfo.Column("user", "TEXT", false, 0));
                _columnsMarqueeInfo.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
                _columnsMarqueeInfo.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                _columnsMarqueeInfo.put("color", new TableInfo.Column("color", "INTEGER", true, 0));
                _columnsMarqueeInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMarqueeInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMarqueeInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMarqueeInfo = new TableInfo("marquee_info", _columnsMarqueeInfo, _foreignKeysMarqueeInfo, _indicesMarqueeInfo);
                // Reads the actual columns from the opened file; any difference from the expected
                // table ends the open with IllegalStateException.
                final TableInfo _existingMarqueeInfo = TableInfo.read(_db, "marquee_info");
                if (!_infoMarqueeInfo.equals(_existingMarqueeInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle marquee_info(cn.dradaria.fitapp.home.settings.marquee.data.MarqueeData).\n"
                            + " Expected:\n" + _infoMarqueeInfo + "\n"
                            + " Found:\n" + _existingMarqueeInfo);
                }
            }
        }, "eb2c9be0fe31540e722d6d0b511a4be9", "dbc402cf786998c8657d3380dc3c756e");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Writes to marquee_info invalidate observers of that table, so queries that watch it run
        // again.
        return new InvalidationTracker(this, "marquee_info");
    }

    /**
     * It must not run on the main thread. Rows are deleted in a transaction. Afterwards a full WAL
     * checkpoint runs, and VACUUM runs only when no outer transaction is still open, since SQLite
     * cannot vacuum inside one.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `marquee_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MarqueeDao marqueeDao() {
        // The volatile field with a second check under the lock ensures that concurrent callers
        // get the same DAO instance.
        if (_marqueeDao != null) {
            return _marqueeDao;
        } else {
            synchronized(this) {
                if(_marqueeDao == null) {
                    _marqueeDao = new MarqueeDaoImpl(this);
                }
                return _marqueeDao;
            }
        }
    }
}
