/*
 * Defines and migrates the SQLite schema of ThemeStore.db through Android's SQLiteOpenHelper. A
 * new file gets every table at once from createTables. An older file is brought forward by
 * upgradeTables, which runs one guarded step per schema version in ascending order; each guard
 * fires only when its threshold lies between the old and new version. Several guards also skip an
 * ALTER when a CREATE earlier in the same pass already defined that column. A file with a higher
 * version has all its tables dropped and rebuilt empty. A schema change needs both a statement in
 * createTables and a guarded step in the chain, or new and upgraded files diverge.
 */
package cn.dradaria.thememanager.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dradaria.thememanager.util.ThemeLog;

/**
 * The platform opens the file lazily and compares its stored user_version with the version given
 * to the constructor, then calls onCreate, onUpgrade or onDowngrade as needed.
 */
public class ThemeStoreHelper extends SQLiteOpenHelper {
    /**
     * Log tag used by every ThemeLog call in this class.
     */
    public final static String TAG = "b";

    /**
     * Shared helper, built on the first getInstance call; every later call returns this same
     * object whatever Context it passes.
     */
    private static ThemeStoreHelper instance;

    /**
     * Double-checked creation: the first check returns an existing helper without locking, and the
     * repeated check inside the lock stops two threads that both saw null from building two
     * helpers. The 22 passed here is the target version, and it decides which upgrade steps run.
     */
    public static ThemeStoreHelper getInstance(Context context) {
        if (instance != null)
            return instance;
        synchronized (ThemeStoreHelper.class) {
            if (instance == null)
                instance = new ThemeStoreHelper(context, "ThemeStore.db", null, 22);
        }
        return instance;
    }

    /**
     * Public, so a caller can also build a separate helper with its own file name and version; it
     * shares the same create and upgrade logic.
     */
    public ThemeStoreHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Builds the full current schema in one pass, both for a new file and after onDowngrade drops
     * everything. Because each statement uses IF NOT EXISTS, an existing table is left as it is,
     * columns included, so this method cannot add columns to an older table.
     */
    private void createTables(SQLiteDatabase db) {
        // Under SQLite's type-affinity rules, columns declared LONG get NUMERIC affinity, so
        // whole-number times and sizes are stored as integers, and FLOAT gets REAL affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS localthemes ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "theme_generation TEXT," +
                "import_time LONG," +
                "title TEXT," +
                "title_cn TEXT," +
                "author TEXT," +
                "author_id TEXT," +
                "version TEXT," +
                "description TEXT," +
                "update_info TEXT," +
                "source TEXT," +
                "package_size LONG," +
                "md5 TEXT," +
                "imported_type INTEGER," +
                "category TEXT," +
                "tag TEXT," +
                "resolution TEXT," +
                "file_path TEXT," +
                "web_theme_id TEXT," +
                "web_theme_version_id TEXT," +
                "theme_lock_screen_name TEXT," +
                "theme_lock_screen_versioncode TEXT," +
                "theme_lock_screen_support_engine TEXT," +
                "theme_unlock_pattern TEXT," +
                "theme_display_priority INTEGER DEFAULT 0," +
                "pay_type INTEGER DEFAULT 0," +
                "is_trialed INTEGER," +
                "hue FLOAT," +
                "module_type TEXT," +
                "sale_price TEXT," +
                "price TEXT" +
                " )"
        );
        // On upgraded files, many of these columns arrive through ALTER steps 7, 8, 11, 13, 14,
        // 16, 17, 18 and 21, so a new download column also needs its own step.
        db.execSQL("CREATE TABLE IF NOT EXISTS download ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "net_id LONG," +
                "net_item_id LONG," +
                "file_url TEXT," +
                "status INTEGER," +
                "title TEXT," +
                "suffix TEXT," +
                "file_size LONG," +
                "downloaded_size LONG," +
                "save_path TEXT," +
                "icon_url TEXT," +
                "icon_url_big TEXT," +
                "icon_url_bg TEXT," +
                "is_show_icon_bg INTEGER," +
                "save_name TEXT," +
                "file_name TEXT," +
                "added_time LONG," +
                "last_mod LONG," +
                "file_md5 TEXT," +
                "type INTEGER," +
                "update_flag INTEGER," +
                "pay_type INTEGER DEFAULT 0," +
                "price TEXT," +
                "sale_price TEXT," +
                "already_purchase INTEGER DEFAULT 0," +
                "from_type INTEGER," +
                "is_lottery INTEGER," +
                "task_id INTEGER," +
                "is_trialed INTEGER," +
                "hue FLOAT," +
                "aod_type INTEGER," +
                "aod_style INTEGER," +
                "aod_time_setting INTEGER," +
                "from_type_text TEXT" +
                ")"
        );
        // Same statement as upgrade step 2; the trailing space after the closing parenthesis does
        // not change the SQL.
        db.execSQL("CREATE TABLE IF NOT EXISTS eventreport ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "event_id INTEGER," +
                "event_data TEXT," +
                "user_info TEXT," +
                "event_time LONG )"
                + " "
        );
        // Same definition as step 3 and already includes pay_type, which is why step 8 alters
        // updateinfo only for files that were at version 3 or above.
        db.execSQL("CREATE TABLE IF NOT EXISTS updateinfo ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "res_id INTEGER," +
                "res_item_id INTEGER," +
                "update_time TEXT," +
                "version TEXT," +
                "file_url TEXT," +
                "file_md5 TEXT," +
                "from_version TEXT," +
                "to_version TEXT," +
                "file_size LONG," +
                "res_type INTEGER," +
                "res_name TEXT," +
                "icon_url TEXT," +
                "price TEXT," +
                "pay_type INTEGER DEFAULT 0 )"
        );
        // Same definition as upgrade step 6.
        db.execSQL("CREATE TABLE IF NOT EXISTS localrings ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "resno TEXT," +
                "ring_name TEXT," +
                "ring_singer TEXT," +
                "duration LONG," +
                "ring_size LONG," +
                "file_path TEXT," +
                "import_time LONG," +
                "ring_type INTEGER," +
                "extra TEXT )"
        );
        // Same as the table step 8 creates; a row inserted without the last three columns reads 0,
        // 0 and 1 for auth_result, pay_result and is_could_trial.
        db.execSQL("CREATE TABLE IF NOT EXISTS authInfo ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "res_id INTEGER," +
                "res_item_id INTEGER," +
                "res_type INTEGER," +
                "res_md5 TEXT," +
                "auth_result INTEGER DEFAULT 0," +
                "pay_result INTEGER DEFAULT 0," +
                "encrypt_file_md5 TEXT," +
                "key TEXT," +
                "iv TEXT," +
                "is_could_trial INTEGER DEFAULT 1 )"
        );
        // Same as step 9 and already carries hue and sale_price, which is why steps 17 and 18 add
        // them only to files at version 9 or above.
        db.execSQL("CREATE TABLE IF NOT EXISTS localfonts ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ui_generation TEXT," +
                "import_time LONG," +
                "title TEXT," +
                "title_cn TEXT," +
                "author TEXT," +
                "author_id TEXT," +
                "version TEXT," +
                "description TEXT," +
                "update_info TEXT," +
                "source TEXT," +
                "package_size LONG," +
                "md5 TEXT," +
                "imported_type INTEGER," +
                "category TEXT," +
                "tag TEXT," +
                "file_path TEXT," +
                "web_font_id TEXT," +
                "web_font_version_id TEXT," +
                "font_display_priority INTEGER DEFAULT 0," +
                "pay_type INTEGER DEFAULT 0," +
                "price TEXT," +
                "sale_price TEXT," +
                "hue FLOAT," +
                "font_res_md5 TEXT" +
                " )"
        );
        // Same definition as upgrade step 10.
        db.execSQL("CREATE TABLE IF NOT EXISTS localwallpapers ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "md5 TEXT," +
                "file_path TEXT," +
                "web_wallpaper_id INTEGER," +
                "import_time LONG," +
                "tag TEXT," +
                "wallpaper_display_priority INTEGER DEFAULT 0," +
                "imported_type INTEGER)"
        );
        // Same definition as the table step 13 creates.
        db.execSQL("CREATE TABLE IF NOT EXISTS searchHistory ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "key_word TEXT," +
                "res_type INTEGER DEFAULT 0," +
                "time LONG )"
        );
        // Same definition as upgrade step 15.
        db.execSQL("CREATE TABLE IF NOT EXISTS campaignTask ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "res_id LONG," +
                "res_type INTEGER DEFAULT 0," +
                "task_type INTEGER," +
                "campaign_id INTEGER )"
        );
        // Same as step 21 and already includes source_md5, which step 22 adds only for files
        // exactly at version 21.
        db.execSQL("CREATE TABLE IF NOT EXISTS localAod ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "aod_id INTEGER," +
                "title TEXT," +
                "title_cn TEXT," +
                "description TEXT," +
                "author_id TEXT," +
                "author TEXT," +
                "display_priority INTEGER DEFAULT (0)," +
                "import_time LONG," +
                "aod_type INTEGER," +
                "aod_style INTEGER," +
                "aod_time_setting INTEGER," +
                "version_id INTEGER," +
                "file_path TEXT," +
                "file_md5 TEXT," +
                "source_md5 TEXT," +
                "file_size LONG," +
                "hue FLOAT" +
                ")"
        );
        // Same statement as the localDial block in upgradeToVersion23.
        db.execSQL("CREATE TABLE IF NOT EXISTS localDial ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "dial_id INTEGER," +
                "title TEXT," +
                "name TEXT," +
                "description TEXT," +
                "author_id TEXT," +
                "author TEXT," +
                "display_priority INTEGER DEFAULT (0)," +
                "transferred INTEGER DEFAULT (0)," +
                "import_time LONG," +
                "version_id INTEGER," +
                "file_path TEXT," +
                "file_md5 TEXT," +
                "source_md5 TEXT," +
                "file_size LONG," +
                "hue FLOAT" +
                ")"
        );

    }

    /**
     * Each guard has the form old < N and new >= N. Traced from 5 to 22, it skips the blocks for 2
     * to 5 and runs 6, 7 and 8 through 21; there are no steps for 12 and 19. Step 22 is skipped
     * because it needs old exactly 21, and the localDial block runs. SQLiteOpenHelper runs
     * onUpgrade inside a transaction, so an exception escaping any step rolls the whole pass back
     * and the stored version stays at oldVersion.
     */
    private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // CREATE IF NOT EXISTS, so this does nothing if eventreport is already present.
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL("CREATE TABLE IF NOT EXISTS eventreport ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "event_id INTEGER," +
                    "event_data TEXT," +
                    "user_info TEXT," +
                    "event_time LONG )"
                    + " "
            );
        }
        // Creates updateinfo with pay_type already defined, which step 8 relies on when it skips
        // its ALTER for files below 3.
        if (oldVersion < 3 && newVersion >= 3) {
            ThemeLog.infoAlways(TAG, "upgradeTable   oldVersion: " + oldVersion + ", newVersion: " + newVersion);
            db.execSQL("CREATE TABLE IF NOT EXISTS updateinfo ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "res_id INTEGER," +
                    "res_item_id INTEGER," +
                    "update_time TEXT," +
                    "version TEXT," +
                    "file_url TEXT," +
                    "file_md5 TEXT," +
                    "from_version TEXT," +
                    "to_version TEXT," +
                    "file_size LONG," +
                    "res_type INTEGER," +
                    "res_name TEXT," +
                    "icon_url TEXT," +
                    "price TEXT," +
                    "pay_type INTEGER DEFAULT 0 )"
            );
        }
        // SQLite's ADD COLUMN throws if the column already exists, so these four ALTERs depend on
        // the guard running them only once, for files below version 4.
        if (oldVersion < 4 && newVersion >= 4) {
            ThemeLog.info(TAG, "upgradeTable  add lock screen infos in localthemes");
            db.execSQL("ALTER TABLE localthemes ADD COLUMN theme_lock_screen_name TEXT;");
            db.execSQL("ALTER TABLE localthemes ADD COLUMN theme_lock_screen_versioncode TEXT;");
            db.execSQL("ALTER TABLE localthemes ADD COLUMN theme_lock_screen_support_engine TEXT;");
            db.execSQL("ALTER TABLE localthemes ADD COLUMN theme_unlock_pattern TEXT;");
        }
        // ALTER with a constant default makes existing rows read 0 for the new priority column.
        if (oldVersion < 5 && newVersion >= 5) {
            ThemeLog.info(TAG, "localthemes tab:  add priority infos in localthemes");
            db.execSQL("ALTER TABLE localthemes ADD COLUMN theme_display_priority INTEGER DEFAULT (0);");
        }
        // Creates localrings with the same definition createTables uses.
        if (oldVersion < 6 && newVersion >= 6) {
            ThemeLog.info(TAG, "create localrings in ThemeStore.db. newVersion: " + newVersion);
            db.execSQL("CREATE TABLE IF NOT EXISTS localrings ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "resno TEXT," +
                    "ring_name TEXT," +
                    "ring_singer TEXT," +
                    "duration LONG," +
                    "ring_size LONG," +
                    "file_path TEXT," +
                    "import_time LONG," +
                    "ring_type INTEGER," +
                    "extra TEXT )"
            );
        }
        // No default is given, so download rows that existed before this step read NULL for
        // update_flag.
        if (oldVersion < 7 && newVersion >= 7) {
            db.execSQL("ALTER TABLE download ADD COLUMN update_flag INTEGER;");
        }
        // Every step is called on every upgrade and acts only when its own guard matches, so their
        // order here matches the ascending version order of the blocks above.
        upgradeToVersion8(db, oldVersion, newVersion);
        upgradeToVersion9(db, oldVersion, newVersion);
        upgradeToVersion10(db, oldVersion, newVersion);
        upgradeToVersion11(db, oldVersion, newVersion);
        upgradeToVersion13(db, oldVersion, newVersion);
        upgradeToVersion14(db, oldVersion, newVersion);
        upgradeToVersion15(db, oldVersion, newVersion);
        upgradeToVersion16(db, oldVersion, newVersion);
        upgradeToVersion17(db, oldVersion, newVersion);
        upgradeToVersion18(db, oldVersion, newVersion);
        upgradeToVersion20(db, oldVersion, newVersion);
        upgradeToVersion21(db, oldVersion, newVersion);
        upgradeToVersion22(db, oldVersion, newVersion);
        upgradeToVersion23(db, oldVersion, newVersion);
    }

    /**
     * Drops every table that createTables makes, each with IF EXISTS so a file lacking some of
     * them raises no error; mixTheme is not in this list.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS localthemes");
        db.execSQL("DROP TABLE IF EXISTS download");
        db.execSQL("DROP TABLE IF EXISTS eventreport");
        db.execSQL("DROP TABLE IF EXISTS updateinfo");
        db.execSQL("DROP TABLE IF EXISTS localrings");
        db.execSQL("DROP TABLE IF EXISTS authInfo");
        db.execSQL("DROP TABLE IF EXISTS localfonts");
        db.execSQL("DROP TABLE IF EXISTS localwallpapers");
        db.execSQL("DROP TABLE IF EXISTS searchHistory");
        db.execSQL("DROP TABLE IF EXISTS campaignTask");
        db.execSQL("DROP TABLE IF EXISTS localAod");
        db.execSQL("DROP TABLE IF EXISTS localDial");
    }

    /**
     * pay_type is added to localthemes and download without the DEFAULT 0 that createTables gives
     * it, so rows that existed before this step read NULL there rather than 0.
     */
    private void upgradeToVersion8(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 8 && newVersion >= 8) {
            db.execSQL("ALTER TABLE localthemes ADD COLUMN pay_type INTEGER;");
            db.execSQL("ALTER TABLE localthemes ADD COLUMN price TEXT;");
            db.execSQL("ALTER TABLE download ADD COLUMN pay_type INTEGER;");
            db.execSQL("ALTER TABLE download ADD COLUMN price TEXT;");
            // A file below version 3 gets updateinfo from step 3 earlier in this same pass with
            // pay_type already defined, and a second ADD COLUMN would throw, so only files that
            // already had the table are altered.
            if (oldVersion >= 3) {
                ThemeLog.infoAlways(TAG, "update2NewVersion8   oldVersion: " + oldVersion + ", newVersion: " + newVersion);
                db.execSQL("ALTER TABLE updateinfo ADD COLUMN pay_type INTEGER;");
            }
            // authInfo first appears at this version; IF NOT EXISTS leaves an existing table
            // alone.
            db.execSQL("CREATE TABLE IF NOT EXISTS authInfo ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "res_id INTEGER," +
                    "res_item_id INTEGER," +
                    "res_type INTEGER," +
                    "res_md5 TEXT," +
                    "auth_result INTEGER DEFAULT 0," +
                    "pay_result INTEGER DEFAULT 0," +
                    "encrypt_file_md5 TEXT," +
                    "key TEXT," +
                    "iv TEXT," +
                    "is_could_trial INTEGER DEFAULT 1 )"
            );
        }
    }

    /**
     * Creates localfonts already carrying hue, sale_price and font_res_md5, so the later font
     * ALTERs skip files that were below 9.
     */
    private void upgradeToVersion9(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 9 && newVersion >= 9) {
            db.execSQL("CREATE TABLE IF NOT EXISTS localfonts ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ui_generation TEXT," +
                    "import_time LONG," +
                    "title TEXT," +
                    "title_cn TEXT," +
                    "author TEXT," +
                    "author_id TEXT," +
                    "version TEXT," +
                    "description TEXT," +
                    "update_info TEXT," +
                    "source TEXT," +
                    "package_size LONG," +
                    "md5 TEXT," +
                    "imported_type INTEGER," +
                    "category TEXT," +
                    "tag TEXT," +
                    "file_path TEXT," +
                    "web_font_id TEXT," +
                    "web_font_version_id TEXT," +
                    "font_display_priority INTEGER DEFAULT 0," +
                    "pay_type INTEGER DEFAULT 0," +
                    "price TEXT," +
                    "sale_price TEXT," +
                    "hue FLOAT," +
                    "font_res_md5 TEXT" +
                    " )"
            );
        }
    }

    /**
     * Creates localwallpapers with the same definition createTables uses.
     */
    private void upgradeToVersion10(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 10 && newVersion >= 10) {
            db.execSQL("CREATE TABLE IF NOT EXISTS localwallpapers ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "md5 TEXT," +
                    "file_path TEXT," +
                    "web_wallpaper_id INTEGER," +
                    "import_time LONG," +
                    "tag TEXT," +
                    "wallpaper_display_priority INTEGER DEFAULT 0," +
                    "imported_type INTEGER)"
            );
        }
    }

    /**
     * DEFAULT (0) makes existing download rows read 0 for already_purchase.
     */
    private void upgradeToVersion11(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 11 && newVersion >= 11) {
            db.execSQL("ALTER TABLE download ADD COLUMN already_purchase INTEGER DEFAULT (0);");
        }
    }

    /**
     * Besides creating searchHistory, this step adds from_type and from_type_text to download only
     * when the live table lacks them, checking the actual columns instead of trusting the version
     * number.
     */
    private void upgradeToVersion13(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 13 && newVersion >= 13) {
            db.execSQL("CREATE TABLE IF NOT EXISTS searchHistory ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "key_word TEXT," +
                    "res_type INTEGER DEFAULT 0," +
                    "time LONG )"
            );
            Cursor cursor = null;
            // A LIMIT 0 query returns no rows, but its cursor still lists every column of
            // download, so getColumnIndex returns -1 exactly for a column the table lacks.
            try {
                //获取下载表的所有列名
                cursor = db.rawQuery("SELECT * FROM download LIMIT 0",
                        null);
                if (cursor != null) {
                    // 如果from_type列不存在则创建列
                    if (cursor.getColumnIndex("from_type") == -1) {
                        ThemeLog.debug(TAG, "from_type is not exist, add column");
                        db.execSQL("ALTER TABLE download ADD COLUMN from_type INTEGER;");
                    } else {
                        ThemeLog.debug(TAG, "from_type is exist");
                    }
                    if (cursor.getColumnIndex("from_type_text") == -1) {
                        ThemeLog.debug(TAG, "from_type_text is not exist, add column");
                        db.execSQL("ALTER TABLE download ADD COLUMN from_type_text TEXT;");
                    } else {
                        ThemeLog.debug(TAG, "from_type_text is exist");
                    }
                }
            } catch (Exception e) {
                // Errors here are logged and swallowed, so the remaining steps still run and the
                // version still advances even if a column was not added.
                ThemeLog.error(TAG, "update2NewVersion13 error: " + e.getLocalizedMessage());
            } finally {
                // Closing in finally releases the cursor whether or not the check threw.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Existing download rows read 0 for is_lottery through its default.
     */
    private void upgradeToVersion14(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 14 && newVersion >= 14) {
            db.execSQL("ALTER TABLE download ADD COLUMN is_lottery INTEGER DEFAULT (0);");
        }
    }

    /**
     * Creates campaignTask with the same definition createTables uses.
     */
    private void upgradeToVersion15(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 15 && newVersion >= 15) {
            db.execSQL("CREATE TABLE IF NOT EXISTS campaignTask ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "res_id LONG," +
                    "res_type INTEGER DEFAULT 0," +
                    "task_type INTEGER," +
                    "campaign_id INTEGER )"
            );
        }
    }

    /**
     * Both download columns and the localthemes column default to 0, so existing rows read 0.
     */
    private void upgradeToVersion16(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 16 && newVersion >= 16) {
            db.execSQL("ALTER TABLE download ADD COLUMN task_id INTEGER DEFAULT (0);");
            db.execSQL("ALTER TABLE download ADD COLUMN is_trialed INTEGER DEFAULT (0);");
            db.execSQL("ALTER TABLE localthemes ADD COLUMN is_trialed INTEGER DEFAULT (0);");
        }
    }

    /**
     * The hue columns default to 0, so rows that existed before the upgrade read 0.
     */
    private void upgradeToVersion17(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 17 && newVersion >= 17) {
            db.execSQL("ALTER TABLE download ADD COLUMN icon_url_big TEXT;");
            db.execSQL("ALTER TABLE download ADD COLUMN icon_url_bg TEXT;");
            db.execSQL("ALTER TABLE download ADD COLUMN is_show_icon_bg INTEGER DEFAULT (0);");
            db.execSQL("ALTER TABLE download ADD COLUMN hue FLOAT DEFAULT (0);");
            db.execSQL("ALTER TABLE localthemes ADD COLUMN hue FLOAT DEFAULT (0);");
            // localfonts exists only from version 9; a file below that gets the table from step 9
            // in this same pass with hue already present, where ADD COLUMN would throw.
            if (oldVersion >= 9) {
                db.execSQL("ALTER TABLE localfonts ADD COLUMN hue FLOAT DEFAULT (0);");
            }
        }
    }

    /**
     * The debug line sits outside the guard, so it logs on every upgrade; steps 20 to 23 do the
     * same.
     */
    private void upgradeToVersion18(SQLiteDatabase db, int oldVersion, int newVersion) {
        ThemeLog.debug(TAG, "update2NewVersion18 oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        if (oldVersion < 18 && newVersion >= 18) {
            db.execSQL("ALTER TABLE localthemes ADD COLUMN sale_price TEXT;");
            // Same reason as step 17: a file below 9 already received sale_price through step 9's
            // CREATE.
            if (oldVersion >= 9) {
                db.execSQL("ALTER TABLE localfonts ADD COLUMN sale_price TEXT;");
            }
            db.execSQL("ALTER TABLE download ADD COLUMN sale_price TEXT;");

        }
    }

    private void upgradeToVersion20(SQLiteDatabase db, int oldVersion, int newVersion) {
        ThemeLog.debug(TAG, "update2NewVersion20 oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        if (oldVersion < 20 && newVersion >= 20) {
            // createTables never makes mixTheme and dropTables does not list it, so this is the
            // only statement that removes it.
            db.execSQL("DROP TABLE IF EXISTS mixTheme");
            db.execSQL("ALTER TABLE localthemes ADD COLUMN module_type TEXT;");
        }
    }

    private void upgradeToVersion21(SQLiteDatabase db, int oldVersion, int newVersion) {
        ThemeLog.debug(TAG, "update2NewVersion21 oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        if (oldVersion < 21 && newVersion >= 21) {
            // Logs the statement before running it; the logged text and the executed text are
            // separate literals, so editing one does not change the other.
            ThemeLog.debug(TAG, "CREATE TABLE IF NOT EXISTS localAod ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "aod_id INTEGER," +
                    "title TEXT," +
                    "title_cn TEXT," +
                    "description TEXT," +
                    "author_id TEXT," +
                    "author TEXT," +
                    "display_priority INTEGER DEFAULT (0)," +
                    "import_time LONG," +
                    "aod_type INTEGER," +
                    "aod_style INTEGER," +
                    "aod_time_setting INTEGER," +
                    "version_id INTEGER," +
                    "file_path TEXT," +
                    "file_md5 TEXT," +
                    "source_md5 TEXT," +
                    "file_size LONG," +
                    "hue FLOAT" +
                    ")");
            // IF NOT EXISTS keeps this step from failing if localAod is already present.
            db.execSQL("CREATE TABLE IF NOT EXISTS localAod ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "aod_id INTEGER," +
                    "title TEXT," +
                    "title_cn TEXT," +
                    "description TEXT," +
                    "author_id TEXT," +
                    "author TEXT," +
                    "display_priority INTEGER DEFAULT (0)," +
                    "import_time LONG," +
                    "aod_type INTEGER," +
                    "aod_style INTEGER," +
                    "aod_time_setting INTEGER," +
                    "version_id INTEGER," +
                    "file_path TEXT," +
                    "file_md5 TEXT," +
                    "source_md5 TEXT," +
                    "file_size LONG," +
                    "hue FLOAT" +
                    ")");
            // No defaults are given, so existing download rows read NULL for the three aod
            // columns.
            db.execSQL("ALTER TABLE download ADD COLUMN aod_type INTEGER;");
            db.execSQL("ALTER TABLE download ADD COLUMN aod_style INTEGER;");
            db.execSQL("ALTER TABLE download ADD COLUMN aod_time_setting INTEGER;");
        }
    }

    private void upgradeToVersion22(SQLiteDatabase db, int oldVersion, int newVersion) {
        ThemeLog.debug(TAG, "update2NewVersion22 oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // Matches only a file at exactly 21. Older files get localAod from step 21 in this pass
        // with source_md5 already defined, and there the ALTER would throw.
        if (oldVersion == 21 && newVersion >= 22) {
            db.execSQL("ALTER TABLE localAod ADD COLUMN source_md5 TEXT;");
        }
    }

    /**
     * With the 22 used by getInstance, this block runs on every upgrade of the shared helper,
     * because any oldVersion that reaches onUpgrade is below 22.
     */
    private void upgradeToVersion23(SQLiteDatabase db, int oldVersion, int newVersion) {
        ThemeLog.debug(TAG, "update2NewVersion23 oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // Fires for any file below 23 once the target reaches 22, since localDial is part of the
        // version 22 schema. The CREATE uses IF NOT EXISTS, so running it again is harmless.
        if (oldVersion < 23 && newVersion >= 22) {
            ThemeLog.debug(TAG, "CREATE TABLE IF NOT EXISTS localDial ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "dial_id INTEGER," +
                    "title TEXT," +
                    "name TEXT," +
                    "description TEXT," +
                    "author_id TEXT," +
                    "author TEXT," +
                    "display_priority INTEGER DEFAULT (0)," +
                    "transferred INTEGER DEFAULT (0)," +
                    "import_time LONG," +
                    "version_id INTEGER," +
                    "file_path TEXT," +
                    "file_md5 TEXT," +
                    "source_md5 TEXT," +
                    "file_size LONG," +
                    "hue FLOAT" +
                    ")");
            // IF NOT EXISTS makes a second run harmless, so the block is safe on every upgrade.
            db.execSQL("CREATE TABLE IF NOT EXISTS localDial ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "dial_id INTEGER," +
                    "title TEXT," +
                    "name TEXT," +
                    "description TEXT," +
                    "author_id TEXT," +
                    "author TEXT," +
                    "display_priority INTEGER DEFAULT (0)," +
                    "transferred INTEGER DEFAULT (0)," +
                    "import_time LONG," +
                    "version_id INTEGER," +
                    "file_path TEXT," +
                    "file_md5 TEXT," +
                    "source_md5 TEXT," +
                    "file_size LONG," +
                    "hue FLOAT" +
                    ")");
        }
    }

    /**
     * Called only when the file has no version yet; no upgrade step runs for it, so createTables
     * alone yields its schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Reached when the stored version is higher than the one requested, for example a file at 23
     * opened by the shared helper at 22. Every row in the listed tables is lost, and mixTheme, if
     * present, survives because dropTables does not name it.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ThemeLog.infoAlways(TAG, "onDowngrade oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // Downgrade drops every table and recreates the current schema
        dropTables(db);
        // Runs after dropTables, so each IF NOT EXISTS finds no table and builds the current
        // definition.
        createTables(db);
    }

    /**
     * Called when the stored version is below the requested one; oldVersion is the file's version,
     * and newVersion is the helper's, 22 for the shared instance.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ThemeLog.infoAlways(TAG, "onUpgrade oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // All migration logic lives in upgradeTables; this override only logs the version pair
        // first.
        upgradeTables(db, oldVersion, newVersion);
    }

}
