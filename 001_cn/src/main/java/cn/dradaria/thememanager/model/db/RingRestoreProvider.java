/*
 * Exposes the downloaded_rings table of the shared ring database through a content provider that
 * maps the collection URI and collection-plus-numeric-id URIs to table operations. insert works as
 * an upsert keyed on resno. bulkInsert runs repeated insert calls in one transaction. update,
 * delete and query narrow id URIs with an id test. Writes lock on the provider instance, and the
 * inBulkInsert flag shared by insert and bulkInsert decides which of them notifies observers.
 */
package cn.dradaria.thememanager.model.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;

public class RingRestoreProvider extends ContentProvider {

    private static final String AUTHORITY = "cn.dradaria.thememanager.ringrestore";

    private static final String BACKUP_RING_INFO_TABLE = "backup_ringinfos";
    public static final String CONTENT_URI = "content://" + AUTHORITY + File.separator
            + BACKUP_RING_INFO_TABLE;

    private static final int BACKUP_ALL_RINGINFO = 0;
    private static final int BACKUP_SINGLE_RINGINFO = 1;

    private static final UriMatcher URI_MATCHER;

    private RingInfoDbHelper dbHelper;

    static {
        // The '#' pattern matches only a numeric last segment, so backup_ringinfos/7 maps to
        // BACKUP_SINGLE_RINGINFO and other paths give NO_MATCH.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, BACKUP_RING_INFO_TABLE, BACKUP_ALL_RINGINFO);
        URI_MATCHER.addURI(AUTHORITY, BACKUP_RING_INFO_TABLE + "/#", BACKUP_SINGLE_RINGINFO);
    }
    
    // Suppresses per-row change notifications while a bulk insert is running
    private boolean inBulkInsert = false;

    @Override
    public boolean onCreate() {
        dbHelper = RingInfoDbHelper.getInstance(getContext());

        return true;
    }

    @Override
    public String getType(Uri uri) {

        switch (URI_MATCHER.match(uri)) {
            case BACKUP_ALL_RINGINFO:
                return "vnd.android.cursor.dir/" + BACKUP_RING_INFO_TABLE;
            case BACKUP_SINGLE_RINGINFO:
                return "vnd.android.cursor.item/" + BACKUP_RING_INFO_TABLE + "/#";
            default:
                return null;

        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        if (values == null) {
            return null;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (null == db) {
            ThemeLog.warnAlways("RingRestoreProvider", "insert db null error!!!");
            return null;
        }

        // Stays null when an existing row was updated, or when db.insert returns -1, because only
        // rowId >= 0 builds a result URI.
        Uri insertUri = null;

        synchronized (this) {
            Cursor cursor = null;
            long rowId = -1;
            String table = null;
            String resno = null;
            String where = null;
            switch (URI_MATCHER.match(uri)) {
                case BACKUP_ALL_RINGINFO:
                    table = "downloaded_rings";
                    where = "resno";
                    resno = values.getAsString("resno");
                    break;
            }

            // An absent or empty resno skips the lookup, so such values are inserted as new rows
            // and never merged.
            if (!TextUtils.isEmpty(resno)) {

                cursor = db.query(table, null, where + " = ? ", new String[] { resno }, null, null,
                        null);

            }

            // An existing row with the same resno is updated instead of inserted
            if (cursor != null && cursor.moveToFirst()) {
                // All supplied values overwrite every row with this resno. rowId stays -1, so the
                // caller gets null even though the write succeeded.
                db.update(table, values, where + " = ? ", new String[] { resno });
            } else {
                rowId = db.insert(table, null, values);
            }

            if (cursor != null) {
                cursor.close();
            }

            if (rowId >= 0) {
                insertUri = ContentUris.withAppendedId(uri, rowId);
            }
            
            // Nested calls from bulkInsert skip this, leaving one notification for the whole
            // batch.
            if(!inBulkInsert){
                getContext().getContentResolver().notifyChange(uri, null);   
            }
        }

        return insertUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        if (null == values) {
            return 0;
        }

        if (values.length == 0) {
            return 0;
        }

        // The nested insert calls take this same lock again, which works because Java monitors are
        // reentrant.
        synchronized (this) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null == db) {
                ThemeLog.warnAlways("RingRestoreProvider", "bulkInsert db null error!!!");
                return 0;
            }

            switch(URI_MATCHER.match(uri)){
                case BACKUP_ALL_RINGINFO:
                    break;
                default:
                    ThemeLog.warnAlways("RingRestoreProvider", "bulkInsert Uri not Support Alert!!!");
                    return 0;
            }

            int result = 0;
            inBulkInsert = true;
            // The nested inserts run inside this transaction, so their changes commit together at
            // endTransaction, and only if setTransactionSuccessful was reached.
            db.beginTransaction();

            try {
                for (int i = 0; i < values.length; i++) {
                    // Counts only non-null results. For three values where one resno already
                    // exists, the result is 2 although all three rows were written.
                    if (insert(uri, values[i]) != null) {
                        result++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            
            // Resetting the flag lets later single inserts notify again, and the batch then sends
            // its one notification.
            inBulkInsert = false;
            getContext().getContentResolver().notifyChange(uri, null);
            return result;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (null == db) {
            ThemeLog.warnAlways("RingRestoreProvider", "query db null error!!!");
            return null;
        }

        String tableName = "downloaded_rings";

        switch (URI_MATCHER.match(uri)) {
            case BACKUP_ALL_RINGINFO:
                break;
            case BACKUP_SINGLE_RINGINFO:
                // For a URI ending in /12 this gives "id = 12", joined with AND in front of any
                // caller selection.
                String where = "id = " + ContentUris.parseId(uri);
                selection = !TextUtils.isEmpty(selection) ? where + " AND " + selection : where;
                break;
            default:
                return null;
        }

        // The id is embedded as a literal, so the caller's selectionArgs bind only the caller's
        // own placeholders.
        return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db) {
            ThemeLog.warnAlways("RingRestoreProvider", "update db null error!!!");
            return 0;
        }

        int result = 0;
        synchronized (this) {
            switch (URI_MATCHER.match(uri)) {
                case BACKUP_ALL_RINGINFO:
                    // The caller's selection is used as given, so a null selection updates every
                    // row.
                    result = db.update("downloaded_rings", values, selection,
                            selectionArgs);
                    break;
                case BACKUP_SINGLE_RINGINFO:
                    selection = wrappSelectionForKeyValue(uri, selection);
                    result = db.update("downloaded_rings", values, selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Do not Support this Url update" + uri);
            }
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (null == db) {
            ThemeLog.warnAlways("RingRestoreProvider", "delete db null error!!!");
            return 0;
        }

        int result = 0;
        synchronized (this) {

            switch (URI_MATCHER.match(uri)) {
                case BACKUP_ALL_RINGINFO:
                    // A null selection deletes every row. An unmatched URI leaves result at 0 but
                    // still reaches the notification below.
                    result = db.delete("downloaded_rings", selection, selectionArgs);
                    break;
                case BACKUP_SINGLE_RINGINFO:
                    selection = wrappSelectionForKeyValue(uri, selection);
                    result = db.delete("downloaded_rings", selection, selectionArgs);
                    break;

            }
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    /**
     * Prepends the id test. For example, backup_ringinfos/5 with "resno = ?" becomes "id = 5 and
     * resno = ?", and the caller's args still bind the remaining placeholder.
     */
    private String wrappSelectionForKeyValue(Uri uri, String selection) {
        String idCol = "id";
        String where = idCol + " = " + ContentUris.parseId(uri);
        if (!TextUtils.isEmpty(selection)) {
            where += " and " + selection;
        }
        return where;
    }

}
