/*
 * Supplies Room's concrete database for user_info. createOpenHelper passes a RoomOpenHelper to the
 * configured SQLite helper factory; its delegate creates, drops, validates and opens the schema.
 * On a new file, createAllTables builds user_info and records the identity hash in
 * room_master_table, and later opens compare against it. clearAllTables empties the table in a
 * transaction, checkpoints the WAL and then compacts the file. The DAO is built on first request
 * and shared afterwards.
 */
package cn.dradaria.fitapp.home.settings.user.source;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema glue for user_info. The CREATE statement, the expected TableInfo in validateMigration() and the identity
 * hash have to change together.
 */
public class UserDatabase_Impl extends UserDatabase {
    /**
     * Volatile so that the unlocked read in userDao() sees a fully constructed DAO.
     */
    private volatile UserDao _userDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) carries schema version 1, matching the @Database annotation. The first hash
        // string after the delegate must equal the one written in createAllTables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // RoomOpenHelper calls this when it falls back to a destructive migration; the
                // table and all its rows are dropped before the schema is created again.
                _db.execSQL("DROP TABLE IF EXISTS `user_info`");
            }

            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags here must match the TableInfo built in validateMigration(), or
                // that check throws on every open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`data_id` INTEGER NOT NULL, `device_id` TEXT, `uploaded` INTEGER NOT NULL, `user` TEXT, `user_id` TEXT, `nick_name` TEXT, `head_icon_url` TEXT, `fit_cloud_token` TEXT, `gender` INTEGER NOT NULL, `birthday` TEXT, `height` TEXT, `weight` TEXT, `wear_hand` INTEGER NOT NULL, `last_login_ip` TEXT, `last_login_time` TEXT, `access_token` TEXT, `phone` TEXT, `email` TEXT, `location` TEXT, PRIMARY KEY(`data_id`))");
                // room_master_table keeps one fixed-id row holding the schema hash; INSERT OR
                // REPLACE keeps it at that single row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"eaf1d054d9183db235ebafc0019cb15e\")");
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The opened database is stored on the instance before the tracker is set up and before any
                // callback is notified.
                UserDatabase_Impl.this.mDatabase = _db;
                UserDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (UserDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = UserDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        UserDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks may be null, hence the check; each entry gets the database through onCreate.
                if (UserDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = UserDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        UserDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each entry gives the column name, its SQL type, whether it is NOT NULL and its
                // primary-key position: 1 for data_id and 0 for the rest. The capacity of 19 is
                // the column count.
                final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(19);
                _columnsUserInfo.put("data_id", new TableInfo.Column("data_id", "INTEGER", true, 1));
                _columnsUserInfo.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
                _columnsUserInfo.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
                _columnsUserInfo.put("user", new TableInfo.Column("user", "TEXT", false, 0));
                _columnsUserInfo.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
                _columnsUserInfo.put("nick_name", new TableInfo.Column("nick_name", "TEXT", false, 0));
                _columnsUserInfo.put("head_icon_url", new TableInfo.Column("head_icon_url", "TEXT", false, 0));
                _columnsUserInfo.put("fit_cloud_token", new TableInfo.Column("fit_cloud_token", "TEXT", false, 0));
                _columnsUserInfo.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0));
                _columnsUserInfo.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0));
                _columnsUserInfo.put("height", new TableInfo.Column("height", "TEXT", false, 0));
                _columnsUserInfo.put("weight", new TableInfo.Column("weight", "TEXT", false, 0));
                _columnsUserInfo.put("wear_hand", new TableInfo.Column("wear_hand", "INTEGER", true, 0));
                _columnsUserInfo.put("last_login_ip", new TableInfo.Column("last_login_ip", "TEXT", false, 0));
                _columnsUserInfo.put("last_login_time", new TableInfo.Column("last_login_time", "TEXT", false, 0));
                _columnsUserInfo.put("access_token", new TableInfo.Column("access_token", "TEXT", false, 0));
                _columnsUserInfo.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
                _columnsUserInfo.put("email", new TableInfo.Column("email", "TEXT", false, 0));
                _columnsUserInfo.put("location", new TableInfo.Column("location", "TEXT", false, 0));
                // The expected table has no foreign keys or indices, so any extra one found on the
                // live table makes the comparison fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserInfo = new TableInfo("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
                // Reads the live table's columns, keys and indices from the opened database so
                // they can be compared with the expected description.
                final TableInfo _existingUserInfo = TableInfo.read(_db, "user_info");
                if (!_infoUserInfo.equals(_existingUserInfo)) {
                    // Opening fails here instead of letting the DAO bind and read columns that
                    // differ from the stored table.
                    throw new IllegalStateException("Migration didn't properly handle user_info(cn.dradaria.fitapp.home.data.UserData).\n"
                            + " Expected:\n" + _infoUserInfo + "\n"
                            + " Found:\n" + _existingUserInfo);
                }
            }
        }, "eaf1d054d9183db235ebafc0019cb15e", "798559389cfe65c4371cae99f22dda0f");
        // The helper is built for the configured name, user.db from UserDatabase, with the Room
        // callback attached, through whichever factory the builder was given.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Deleting every row and vacuuming can take long, so Room rejects this call on the main
        // thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `user_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction has ended, so the full WAL checkpoint can move the logged
            // deletions into the main file before VACUUM shrinks it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // held by the caller is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Watches user_info so that observers of that table are told when writes change it.
        return new InvalidationTracker(this, "user_info");
    }

    @Override
    public UserDao userDao() {
        // This is the fast path once the DAO exists. The synchronized block checks again, so only
        // one UserDao_Impl is ever built per database.
        if (_userDao != null) {
            return _userDao;
        } else {
            synchronized(this) {
                if(_userDao == null) {
                    _userDao = new UserDao_Impl(this);
                }
                return _userDao;
            }
        }
    }
}
