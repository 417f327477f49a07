/*
 * Opens the app's single SQLite database and keeps its schema current. A new database gets every
 * table plus a delete trigger from createTables and createIgnoreTrigger. An older one is migrated
 * by onUpgrade, which enters at the step matching the stored version; each step runs its own
 * statements and then calls the next, so one entry carries the schema through to the final step.
 * Later steps check hasColumn first, which lets them skip columns a fuller CREATE already made. A
 * downgrade, or an upgrade from a version with no step, drops every table and rebuilds them empty.
 */
package cn.dradaria.wear.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.dradaria.wear.utils.NeoStoreLog;

public class AppStoreDbHelper extends SQLiteOpenHelper {

    /**
     * Process-wide instance, created lazily under the class lock in getInstance; every caller
     * shares it and the connections it holds.
     */
    private static AppStoreDbHelper instance;
    private static final String TAG = "a";

    private AppStoreDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * The Context passed on the first call is the one the helper keeps; later calls return the
     * existing instance and ignore their argument.
     */
    public static AppStoreDbHelper getInstance(Context context) {
        synchronized (AppStoreDbHelper.class) {
            if (null == instance) {
                // Version 31 is where the upgrade chain ends: addDownloadPropertyColumn, the case
                // for 30, is the final step, and a new install goes through onCreate instead.
                instance = new AppStoreDbHelper(context, "appStore.db", 31);
            }

            return instance;
        }
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Opening errors are caught and printed, so this returns null instead of throwing; callers
     * must check the result before use.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = super.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Same contract as getReadableDatabase: null comes back when the underlying open throws,
     * including when an upgrade step throws during that open.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = super.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Builds the current schema in one pass; no upgrade step runs for a new database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        createIgnoreTrigger(db);
    }

    /**
     * Any move to a lower version discards all stored rows: tables are dropped and recreated
     * empty, then the trigger is recreated, since SQLite drops a trigger together with the table
     * it is attached to.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            dropTables(db);
            createTables(db);
            dropIgnoreTrigger(db);
            createIgnoreTrigger(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A request to go to a lower version is refused with an IllegalArgumentException after
        // both versions are logged.
        if (oldVersion > newVersion) {
            Log.e(TAG, "Illegal update request: can't downgrade from " + oldVersion + " to " + newVersion + ". Did you forget to wipe data?");
            throw new IllegalArgumentException();
        }

        // Only one case runs, but each step method ends by calling the next one, so entering at
        // oldVersion runs every later step too. Example: stored version 28 calls
        // addDownloadNaturalAdFlag, which calls addDownloadPropertyColumn and stops, adding at
        // most natural_ad_flag and download_property. Entering at 4 walks every step except
        // addDownloadActivityColumnsFrom24, recreateDownloadTable and
        // addDownloadNaturalAdFlagRetry.
        switch (oldVersion) {
            case 4:
                addDownloadSourceColumn(db);
                break;
            case 5:
                addDownloadIsUpdateColumn(db);
                break;
            case 6:
                addInstallTimeAndOriginUrlColumns(db);
                break;
            case 7:
                addCollectSummaryColumns(db);
                break;
            case 8:
                addUpdateCompatibleColumn(db);
                break;
            case 9:
                createScanTable(db);
                break;
            case 10:
                addDownloadExternalColumn(db);
                break;
            case 11:
                recreateUpdatesofts(db);
                break;
            case 12:
                addDownloadExpansionInfoColumns(db);
                break;
            case 13:
                addDownloadTotalFullSizeColumn(db);
                break;
            case 14:
                addDownloadReferAndRequestIdColumns(db);
                break;
            case 15:
                addDownloadMustUninstallColumn(db);
                break;
            case 16:
                createPushMessageTable(db);
                break;
            case 17:
                addRemoteInstallTimeColumn(db);
                break;
            case 18:
                addDownloadExtraColumn(db);
                break;
            case 19:
                addTargetVersionColumns(db);
                break;
            case 20:
                addDownloadPropertyColumnStep(db);
                break;
            case 21:
                addDownloadAdIdColumn(db);
                break;
            case 22:
                addUpdatesExtraColumn(db);
                break;
            case 23:
                addDownloadActivityColumns(db);
                break;
            case 24:
                addDownloadActivityColumnsFrom24(db);
                break;
            // Only a database stored at version 25 has its download table dropped and rebuilt,
            // losing its rows; entries at 24 or lower bypass this step.
            case 25:
                recreateDownloadTable(db);
                break;
            case 26:
                addCollectWarningColumns(db);
                break;
            case 27:
                addRemoteUserAppWarningColumns(db);
                break;
            case 28:
                addDownloadNaturalAdFlag(db);
                break;
            case 29:
                addDownloadNaturalAdFlagRetry(db);
                break;
            case 30:
                addDownloadPropertyColumn(db);
                break;
            // Reached for stored versions below 4 and any other number without a case; all data is
            // lost and the schema is rebuilt from scratch.
            default:
                dropTables(db);
                createTables(db);
                dropIgnoreTrigger(db);
                createIgnoreTrigger(db);
                break;
        }
    }

    /**
     * Each statement uses IF NOT EXISTS, so over a partial schema this creates only the missing
     * tables and leaves existing ones, columns included, untouched.
     */
    private void createTables(SQLiteDatabase db) {
        String sql;

        sql = "CREATE TABLE IF NOT EXISTS package ( _id INTEGER PRIMARY KEY AUTOINCREMENT,package_name TEXT NOT NULL,app_name TEXT NOT NULL,version_name TEXT,version_code INTEGER,app_size LONG,app_sign TEXT,install_path TEXT,check_sum TEXT,install_time LONG,is_system_app INTEGER DEFAULT 0 )";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS history ( _id INTEGER PRIMARY KEY AUTOINCREMENT,_name TEXT NOT NULL,_time TEXT NOT NULL )";
        db.execSQL(sql);

        // This column list has to match the result of all upgrade steps applied to an older
        // download table, because recreateDownloadTable uses the same definition and new installs
        // never run the steps.
        sql = "CREATE TABLE IF NOT EXISTS download ( _id INTEGER PRIMARY KEY AUTOINCREMENT,app_icon BLOB,app_id INTEGER,version_name TEXT,version_code INTEGER,app_name TEXT,package_name TEXT,file_name TEXT,file_path TEXT NOT NULL,extra TEXT,total_size LONG,total_full_size LONG,current_size LONG,progress INTEGER,status TEXT,download_url TEXT,update_time TEXT,MD5 TEXT,check_sum TEXT,package_type TEXT,signature TEXT,is_auto_update INTEGER,source TEXT DEFAULT nubiaStore,is_update INTEGER DEFAULT 1,file_origin_url TEXT ,file_relative_url TEXT ,external TEXT ,need_add_info INTEGER DEFAULT 0,expansion_info TEXT ,refer TEXT ,download_property TEXT ,request_id INTEGER ,is_must_uninstall INTEGER ,adId TEXT ,img_url TEXT,activity_id INTEGER,activity_web_url TEXT,activity_style_type INTEGER,activity_need_report INTEGER,activity_status INTEGER,natural_ad_flag INTEGER )";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS updatesofts ( _id INTEGER PRIMARY KEY AUTOINCREMENT,_name TEXT,package_name TEXT NOT NULL,version_name TEXT,version_code INTEGER,version_des TEXT,apk_url TEXT,patch_url TEXT,extra TEXT,file_patch_size TEXT,file_size TEXT,img_url TEXT,package_type INTEGER,package_md5 TEXT,check_sum TEXT,is_ignore INTEGER,is_compatible INTEGER DEFAULT 0,versionId INTEGER DEFAULT 0,signature TEXT,update_rate TEXT )";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS collect ( _id INTEGER PRIMARY KEY AUTOINCREMENT,app_id INTEGER,user_id INTEGER,app_icon TEXT,app_name TEXT,app_size LONG,package_name TEXT NOT NULL,version_name TEXT,version_code INTEGER,version_id INTEGER,update_time LONG,summary TEXT,download_num LONG,target_version INTEGER,download_file_url TEXT, warning TEXT,warning_icon_url TEXT )";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS local_user_app ( _id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER,package_name TEXT NOT NULL,app_name TEXT,install_time LONG,app_sync_status INTEGER,app_status TEXT )";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS remote_user_app ( _id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER,app_name TEXT,app_id INTEGER,version_id INTEGER,package_name TEXT NOT NULL,version_name TEXT,version_code INTEGER,version_summary TEXT,apk_url TEXT,file_size TEXT,img_url TEXT,signature TEXT,install_time INTEGER,target_version INTEGER,download_times LONG,warning TEXT,warning_icon_url TEXT )";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS scan ( _id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT )";

        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS luck(_id INTEGER PRIMARY KEY AUTOINCREMENT,luck_id INTEGER,package_name TEXT,type INTEGER,status INTEGER DEFAULT 0)";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS push_message ( _id INTEGER PRIMARY KEY AUTOINCREMENT,ResourceId INTEGER NOT NULL,ResourceType INTEGER NOT NULL,Message TEXT,BeginTime LONG,EndTime LONG,ShowinLauncher INTEGER,Title TEXT,Content TEXT)";
        db.execSQL(sql);
    }

    /**
     * Reports whether table has a column named column; any error, such as a missing table, is
     * printed and treated as the column being absent.
     */
    private boolean hasColumn(SQLiteDatabase db, String table, String column) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names,
            // which is all getColumnIndex needs; it returns -1 for an unknown name. The table name
            // is concatenated into the SQL, so only the fixed names used in this class should be
            // passed.
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(column) != -1) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on both the normal path and the
            // exception path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Leaves ignore_trigger alone; each caller follows with dropIgnoreTrigger and
     * createIgnoreTrigger.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS package");
        db.execSQL("DROP TABLE IF EXISTS history");
        db.execSQL("DROP TABLE IF EXISTS download");
        db.execSQL("DROP TABLE IF EXISTS updatesofts");
        db.execSQL("DROP TABLE IF EXISTS collect");
        db.execSQL("DROP TABLE IF EXISTS local_user_app");
        db.execSQL("DROP TABLE IF EXISTS remote_user_app");
        db.execSQL("DROP TABLE IF EXISTS scan");
        db.execSQL("DROP TABLE IF EXISTS luck");
        db.execSQL("DROP TABLE IF EXISTS push_message");
    }

    private void createIgnoreTrigger(SQLiteDatabase db) {
        // 删除已安装软件记录时,同时删除其更新记录
        String sql = "CREATE TRIGGER IF NOT EXISTS ignore_trigger DELETE ON package BEGIN  DELETE FROM updatesofts WHERE package_name = old.package_name; END";
        // Must run after createTables, since the trigger is attached to package; IF NOT EXISTS
        // keeps a repeat call harmless.
        db.execSQL(sql);
    }

    private void dropIgnoreTrigger(SQLiteDatabase db) {
        String sql;
        sql = "DROP TRIGGER IF EXISTS ignore_trigger";
        db.execSQL(sql);
    }

    /**
     * First step of the chain, for version 4. Its ALTER has no hasColumn guard, so it assumes
     * source is absent; an existing column would make execSQL throw and stop the upgrade.
     */
    private void addDownloadSourceColumn(SQLiteDatabase db) {
        String sql;
        sql = "ALTER TABLE download ADD COLUMN source TEXT DEFAULT nubiaStore";
        db.execSQL(sql);
        addDownloadIsUpdateColumn(db);
    }

    private void addDownloadIsUpdateColumn(SQLiteDatabase db) {
        String sql;
        sql = "ALTER TABLE download ADD COLUMN is_update INTEGER DEFAULT 1";
        db.execSQL(sql);

        addInstallTimeAndOriginUrlColumns(db);
    }

    private void addInstallTimeAndOriginUrlColumns(SQLiteDatabase db) {
        // add install time and origin url columns, create the user app tables
        String sql;
        sql = "ALTER TABLE package ADD COLUMN install_time LONG ";
        db.execSQL(sql);

        sql = "ALTER TABLE download ADD COLUMN file_origin_url TEXT ";
        db.execSQL(sql);
        sql = "ALTER TABLE download ADD COLUMN need_add_info INTEGER DEFAULT 1";
        db.execSQL(sql);

        // Both user app tables are created with their full current columns. When the chain later
        // reaches the guarded steps for signature, install_time, target_version and warning on
        // remote_user_app, hasColumn finds them and those ALTERs are skipped rather than failing
        // as duplicates.
        sql = "CREATE TABLE IF NOT EXISTS local_user_app ( _id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER,package_name TEXT NOT NULL,app_name TEXT,install_time LONG,app_sync_status INTEGER,app_status TEXT )";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS remote_user_app ( _id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER,app_name TEXT,app_id INTEGER,version_id INTEGER,package_name TEXT NOT NULL,version_name TEXT,version_code INTEGER,version_summary TEXT,apk_url TEXT,file_size TEXT,img_url TEXT,signature TEXT,install_time INTEGER,target_version INTEGER,download_times LONG,warning TEXT,warning_icon_url TEXT )";
        db.execSQL(sql);

        addCollectSummaryColumns(db);
    }

    private void addCollectSummaryColumns(SQLiteDatabase db) {
        String sql;
        sql = "ALTER TABLE collect ADD COLUMN summary TEXT ";
        db.execSQL(sql);
        sql = "ALTER TABLE collect ADD COLUMN download_num LONG ";
        db.execSQL(sql);

        addUpdateCompatibleColumn(db);
    }

    private void addUpdateCompatibleColumn(SQLiteDatabase db) {
        String sql;

        sql = "ALTER TABLE updatesofts ADD COLUMN is_compatible INTEGER DEFAULT 0";
        db.execSQL(sql);

        // Guarded because remote_user_app may already hold signature if
        // addInstallTimeAndOriginUrlColumns created it earlier in the same run.
        if (!hasColumn(db, "remote_user_app", "signature")) {
            sql = "ALTER TABLE remote_user_app ADD COLUMN signature TEXT ";
            db.execSQL(sql);
        }

        createScanTable(db);
    }

    private void createScanTable(SQLiteDatabase db) {
        String sql;
        sql = "CREATE TABLE IF NOT EXISTS scan ( _id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT )";

        db.execSQL(sql);

        addDownloadExternalColumn(db);
    }

    private void addDownloadExternalColumn(SQLiteDatabase db) {
        String sql;

        sql = "ALTER TABLE download ADD COLUMN external TEXT ";
        db.execSQL(sql);

        recreateUpdatesofts(db);
    }

    /**
     * Drops updatesofts with all its rows and recreates it with the full column list, which
     * already includes extra; addUpdatesExtraColumn later finds that column and skips its ALTER.
     */
    private void recreateUpdatesofts(SQLiteDatabase db) {
        String sql;
        sql = "DROP TABLE IF EXISTS updatesofts";

        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS updatesofts ( _id INTEGER PRIMARY KEY AUTOINCREMENT,_name TEXT,package_name TEXT NOT NULL,version_name TEXT,version_code INTEGER,version_des TEXT,apk_url TEXT,patch_url TEXT,extra TEXT,file_patch_size TEXT,file_size TEXT,img_url TEXT,package_type INTEGER,package_md5 TEXT,check_sum TEXT,is_ignore INTEGER,is_compatible INTEGER DEFAULT 0,versionId INTEGER DEFAULT 0,signature TEXT,update_rate TEXT )";

        db.execSQL(sql);

        addDownloadExpansionInfoColumns(db);
    }

    private void addDownloadExpansionInfoColumns(SQLiteDatabase db) {
        String sql;
        // The luck table is introduced by this step rather than by a case of its own, so an
        // upgrade creates it only when it enters at 12 or earlier.
        sql = "CREATE TABLE IF NOT EXISTS luck(_id INTEGER PRIMARY KEY AUTOINCREMENT,luck_id INTEGER,package_name TEXT,type INTEGER,status INTEGER DEFAULT 0)";
        db.execSQL(sql);

        sql = "ALTER TABLE download ADD COLUMN expansion_info TEXT ";
        db.execSQL(sql);

        sql = "ALTER TABLE download ADD COLUMN file_relative_url TEXT ";
        db.execSQL(sql);

        addDownloadTotalFullSizeColumn(db);
    }

    private void addDownloadTotalFullSizeColumn(SQLiteDatabase db) {
        String sql;
        sql = "ALTER TABLE download ADD COLUMN total_full_size LONG ";
        db.execSQL(sql);

        addDownloadReferAndRequestIdColumns(db);
    }

    private void addDownloadReferAndRequestIdColumns(SQLiteDatabase db) {
        String sql;
        // The guards let this step run on tables that already have refer or request_id, so each
        // column is added once whichever version entered the chain.
        if (!hasColumn(db, "download", "refer")) {
            sql = "ALTER TABLE download ADD COLUMN refer TEXT ";
            db.execSQL(sql);
        }

        if (!hasColumn(db, "download", "request_id")) {
            sql = "ALTER TABLE download ADD COLUMN request_id INTEGER ";
            db.execSQL(sql);
        }

        addDownloadMustUninstallColumn(db);
    }

    private void addDownloadMustUninstallColumn(SQLiteDatabase db) {
        String sql;
        if (!hasColumn(db, "download", "is_must_uninstall")) {
            sql = "ALTER TABLE download ADD COLUMN is_must_uninstall INTEGER ";
            db.execSQL(sql);
        }

        createPushMessageTable(db);
    }

    private void createPushMessageTable(SQLiteDatabase db) {
        String sql;
        sql = "CREATE TABLE IF NOT EXISTS push_message ( _id INTEGER PRIMARY KEY AUTOINCREMENT,ResourceId INTEGER NOT NULL,ResourceType INTEGER NOT NULL,Message TEXT,BeginTime LONG,EndTime LONG,ShowinLauncher INTEGER,Title TEXT,Content TEXT)";

        db.execSQL(sql);

        addRemoteInstallTimeColumn(db);
    }

    private void addRemoteInstallTimeColumn(SQLiteDatabase db) {
        String sql;
        if (!hasColumn(db, "remote_user_app", "install_time")) {
            sql = "ALTER TABLE remote_user_app ADD COLUMN install_time INTEGER ";
            db.execSQL(sql);
        }

        addDownloadExtraColumn(db);
    }

    private void addDownloadExtraColumn(SQLiteDatabase db) {
        String sql;
        if (!hasColumn(db, "download", "extra")) {
            sql = "ALTER TABLE download ADD COLUMN extra TEXT ";
            db.execSQL(sql);
        }

        addTargetVersionColumns(db);
    }

    private void addTargetVersionColumns(SQLiteDatabase db) {
        String sql;
        // Each table is checked on its own because remote_user_app may already carry
        // target_version from addInstallTimeAndOriginUrlColumns while collect does not.
        if (!hasColumn(db, "collect", "target_version")) {
            sql = "ALTER TABLE collect ADD COLUMN target_version INTEGER ";
            db.execSQL(sql);
        }
        if (!hasColumn(db, "remote_user_app", "target_version")) {
            sql = "ALTER TABLE remote_user_app ADD COLUMN target_version INTEGER ";
            db.execSQL(sql);
        }

        addDownloadPropertyColumnStep(db);
    }

    private void addDownloadPropertyColumnStep(SQLiteDatabase db) {
        String sql;
        // If download_property is added here, the final step addDownloadPropertyColumn finds it
        // and does nothing.
        if (!hasColumn(db, "download", "download_property")) {
            sql = "ALTER TABLE download ADD COLUMN download_property TEXT ";
            db.execSQL(sql);
        }

        addDownloadAdIdColumn(db);
    }

    private void addDownloadAdIdColumn(SQLiteDatabase db) {
        String sql;
        if (!hasColumn(db, "download", "adId")) {
            sql = "ALTER TABLE download ADD COLUMN adId TEXT ";
            db.execSQL(sql);
        }

        addUpdatesExtraColumn(db);
    }

    private void addUpdatesExtraColumn(SQLiteDatabase db) {
        String sql;
        if (!hasColumn(db, "updatesofts", "extra")) {
            sql = "ALTER TABLE updatesofts ADD COLUMN extra TEXT ";
            db.execSQL(sql);
        }

        addDownloadActivityColumns(db);
    }

    private void addDownloadActivityColumns(SQLiteDatabase db) {
        NeoStoreLog.info("updateTable24");
        String sql;
        // Only activity_web_url is checked, so the five activity columns are treated as a unit: if
        // it is present none are added, and if it is absent all five are.
        if (!hasColumn(db, "download", "activity_web_url")) {
            sql = "ALTER TABLE download ADD COLUMN activity_id INTEGER ";
            db.execSQL(sql);
            sql = "ALTER TABLE download ADD COLUMN activity_web_url TEXT ";
            db.execSQL(sql);
            sql = "ALTER TABLE download ADD COLUMN activity_style_type INTEGER ";
            db.execSQL(sql);
            sql = "ALTER TABLE download ADD COLUMN activity_need_report INTEGER ";
            db.execSQL(sql);
            sql = "ALTER TABLE download ADD COLUMN activity_status INTEGER ";
            db.execSQL(sql);
        }

        // Chains straight to addCollectWarningColumns, so entries at 23 or lower never reach
        // addDownloadActivityColumnsFrom24 or recreateDownloadTable.
        addCollectWarningColumns(db);
    }

    /**
     * Entry point for version 24 only; it repeats the guarded activity columns and then joins the
     * same chain at addCollectWarningColumns.
     */
    private void addDownloadActivityColumnsFrom24(SQLiteDatabase db) {
        NeoStoreLog.info("updateTable24to26");
        String sql;
        if (!hasColumn(db, "download", "activity_web_url")) {
            sql = "ALTER TABLE download ADD COLUMN activity_id INTEGER ";
            db.execSQL(sql);
            sql = "ALTER TABLE download ADD COLUMN activity_web_url TEXT ";
            db.execSQL(sql);
            sql = "ALTER TABLE download ADD COLUMN activity_style_type INTEGER ";
            db.execSQL(sql);
            sql = "ALTER TABLE download ADD COLUMN activity_need_report INTEGER ";
            db.execSQL(sql);
            sql = "ALTER TABLE download ADD COLUMN activity_status INTEGER ";
            db.execSQL(sql);
        }

        addCollectWarningColumns(db);
    }

    /**
     * Entry point for version 25. Dropping download discards every stored download row, and the
     * recreated table already holds every column the later steps check for, so their guards skip
     * them.
     */
    private void recreateDownloadTable(SQLiteDatabase db) {
        NeoStoreLog.info("updateTable25to26");
        String sql;
        sql = "DROP TABLE IF EXISTS download";

        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS download ( _id INTEGER PRIMARY KEY AUTOINCREMENT,app_icon BLOB,app_id INTEGER,version_name TEXT,version_code INTEGER,app_name TEXT,package_name TEXT,file_name TEXT,file_path TEXT NOT NULL,extra TEXT,total_size LONG,total_full_size LONG,current_size LONG,progress INTEGER,status TEXT,download_url TEXT,update_time TEXT,MD5 TEXT,check_sum TEXT,package_type TEXT,signature TEXT,is_auto_update INTEGER,source TEXT DEFAULT nubiaStore,is_update INTEGER DEFAULT 1,file_origin_url TEXT ,file_relative_url TEXT ,external TEXT ,need_add_info INTEGER DEFAULT 0,expansion_info TEXT ,refer TEXT ,download_property TEXT ,request_id INTEGER ,is_must_uninstall INTEGER ,adId TEXT ,img_url TEXT,activity_id INTEGER,activity_web_url TEXT,activity_style_type INTEGER,activity_need_report INTEGER,activity_status INTEGER,natural_ad_flag INTEGER )";
        db.execSQL(sql);

        addCollectWarningColumns(db);
    }

    private void addCollectWarningColumns(SQLiteDatabase db) {
        NeoStoreLog.info("updateTable27");
        String sql;
        // Checks warning alone and then adds both warning and warning_icon_url, so the two columns
        // are assumed to appear together.
        if (!hasColumn(db, "collect", "warning")) {
            sql = "ALTER TABLE collect ADD COLUMN warning TEXT ";
            db.execSQL(sql);
            sql = "ALTER TABLE collect ADD COLUMN warning_icon_url TEXT ";
            db.execSQL(sql);
        }

        addRemoteUserAppWarningColumns(db);
    }

    private void addRemoteUserAppWarningColumns(SQLiteDatabase db) {
        NeoStoreLog.info("updateTable28");
        String sql;
        // remote_user_app gets both columns from its CREATE when addInstallTimeAndOriginUrlColumns
        // ran earlier in this upgrade, and in that case this guard skips.
        if (!hasColumn(db, "remote_user_app", "warning")) {
            sql = "ALTER TABLE remote_user_app ADD COLUMN warning TEXT ";
            db.execSQL(sql);
            sql = "ALTER TABLE remote_user_app ADD COLUMN warning_icon_url TEXT ";
            db.execSQL(sql);
        }

        addDownloadNaturalAdFlag(db);
    }

    private void addDownloadNaturalAdFlag(SQLiteDatabase db) {
        NeoStoreLog.info("updateTable29");
        String sql;
        if (!hasColumn(db, "download", "natural_ad_flag")) {
            sql = "ALTER TABLE download ADD COLUMN natural_ad_flag INTEGER ";
            db.execSQL(sql);
        }

        addDownloadPropertyColumn(db);
    }

    /**
     * Entry point for version 29; it performs the same guarded natural_ad_flag add as the version
     * 28 step before the final step.
     */
    private void addDownloadNaturalAdFlagRetry(SQLiteDatabase db) {
        NeoStoreLog.info("updateTable30");
        String sql;
        if (!hasColumn(db, "download", "natural_ad_flag")) {
            sql = "ALTER TABLE download ADD COLUMN natural_ad_flag INTEGER ";
            db.execSQL(sql);
        }

        addDownloadPropertyColumn(db);
    }

    /**
     * Last step of every chain and the entry for version 30; it calls nothing further.
     */
    private void addDownloadPropertyColumn(SQLiteDatabase db) {
        NeoStoreLog.info("updateTable31");
        String sql;
        if (!hasColumn(db, "download", "download_property")) {
            // Unlike the other steps, a failing ALTER here is caught and printed, so the upgrade
            // still completes without the column.
            try {
                sql = "ALTER TABLE download ADD COLUMN download_property TEXT ";
                db.execSQL(sql);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
