/*
 * Opens one process-wide SQLite file, ring_infos.db, under the hidden ringtones directory and
 * creates its downloaded_rings table on first open. getInstance builds the helper once and returns
 * it afterwards. onUpgrade changes no schema and only throws when the old version is higher.
 */
package cn.dradaria.thememanager.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;

import java.io.File;

public class RingInfoDbHelper extends SQLiteOpenHelper {
    
    private static RingInfoDbHelper instance;

    private static final String dbDir = FileManagerHelper.getHiddenRingtonesPath();
    private static final String dbPath = dbDir + File.separator + "ring_infos.db";

    /**
     * The unlocked check skips locking once the helper exists. The second check, inside the lock
     * on ThemeStoreHelper's class object, stops a waiting thread from building another helper.
     * Version 1 is fixed here.
     */
    public static  RingInfoDbHelper getInstance(Context context) {

        if (instance != null) {
            return instance;
        }
        
        synchronized (ThemeStoreHelper.class) {
            if (instance == null) {
                instance = new RingInfoDbHelper(context, dbPath, null, 1);
            }
        }

        return instance;
    }

    public RingInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        checkDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Creates the table holding downloaded ring infos.
     */
    private void createTable(SQLiteDatabase db) {
        // id is the auto-increment key that single-row provider URIs target, and resno is the
        // column the provider matches to choose update or insert. LONG is no native SQLite type,
        // so those columns get numeric affinity.
        final String downloadRingInfo = "CREATE TABLE IF NOT EXISTS downloaded_rings"
                + " ( id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "resno TEXT,ring_name TEXT,"
                        + "ring_singer TEXT,duration LONG,"
                        + "ring_size LONG,file_path TEXT,"
                        + "import_time LONG,ring_type INTEGER,"
                        + "extra TEXT )";
        
        db.execSQL(downloadRingInfo);
    }

    /**
     * Only oldVersion greater than newVersion logs and throws; any other pair returns without
     * touching the schema.
     */
    private void checkDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            ThemeLog.warnAlways("RingRestoreSQLiteHelper",
                    "Illegal update request: can't downgrade from " + oldVersion + " to "
                            + newVersion + ". Did you forget to wipe data? db:" + db.getClass());
            throw new IllegalArgumentException();
        }
    }

}
