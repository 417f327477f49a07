/*
 * Exposes the app's SQLite tables through the Android content-provider interface, mapping each
 * request URI to a table and, for URIs ending in a number, to one row by _id. query, update and
 * delete pass the caller's selection through to the table, while insert first looks for an
 * existing row by a per-table key and updates that row instead of adding a duplicate. After writes
 * the provider sends change notifications on the request URI, except where batch or bulk handling
 * holds them back: applyBatch marks the calling thread through a ThreadLocal so each operation
 * stays silent, and bulkInsert sets a shared static flag for two tables and sends one notification
 * at the end.
 */
package cn.dradaria.wear.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.ArrayList;

public class AppStoreProvider extends ContentProvider {
    /**
     * Maps the authority plus a path to an integer code; unregistered paths get NO_MATCH (-1), for
     * which query and getType return null while insert, update and delete reach their default
     * branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    // Even codes match a whole table, odd codes match a single row by id.
    static {
        uriMatcher.addURI("cn.dradaria.wear", "package", 0);
        // The # wildcard matches only a numeric path segment, so package/abc gets no code;
        // ContentUris.parseId later reads that numeric segment as the row id.
        uriMatcher.addURI("cn.dradaria.wear", "package/#",
                1);
        uriMatcher.addURI("cn.dradaria.wear", "history", 2);
        uriMatcher.addURI("cn.dradaria.wear", "history/#",
                3);
        uriMatcher.addURI("cn.dradaria.wear", "download", 4);
        uriMatcher.addURI("cn.dradaria.wear", "download/#",
                5);
        uriMatcher.addURI("cn.dradaria.wear", "updatesofts",
                6);
        uriMatcher.addURI("cn.dradaria.wear", "updatesofts/#",
                7);
        uriMatcher.addURI("cn.dradaria.wear", "collect", 8);
        uriMatcher.addURI("cn.dradaria.wear", "collect/#",
                9);
        // Path names do not always equal table names: localuserapp, remoteuserapp and pushmessage
        // map to the tables local_user_app, remote_user_app and push_message in the switches
        // below.
        uriMatcher.addURI("cn.dradaria.wear", "localuserapp",
                10);
        uriMatcher.addURI("cn.dradaria.wear", "localuserapp/#",
                11);
        uriMatcher.addURI("cn.dradaria.wear", "remoteuserapp",
                12);
        uriMatcher.addURI("cn.dradaria.wear", "remoteuserapp/#",
                13);
        uriMatcher.addURI("cn.dradaria.wear", "scan", 14);
        uriMatcher.addURI("cn.dradaria.wear", "scan/#", 15);

        uriMatcher.addURI("cn.dradaria.wear", "luck",
                16);
        uriMatcher.addURI("cn.dradaria.wear", "luck/#",
                17);

        uriMatcher.addURI("cn.dradaria.wear", "pushmessage",
                18);
        uriMatcher.addURI("cn.dradaria.wear", "pushmessage/#",
                19);
    }

    /**
     * Set in onCreate, which the framework calls before any other provider method; each operation
     * asks it for a readable or writable database.
     */
    private AppStoreDbHelper dbHelper;

    /**
     * Static, so it is shared by every instance and thread: while bulkInsert has it set for
     * package or download, any insert of a new row, in any table, skips its notification.
     */
    private static boolean suppressNotify;

    // flag for is in batch of batch operation.
    private final ThreadLocal<Boolean> inBatch = new ThreadLocal<Boolean>();

    /**
     * Only the helper is fetched here; the database itself is obtained in each method through
     * get*Database, and returning true reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        dbHelper = AppStoreDbHelper.getInstance(getContext());
        return true;
    }

    /**
     * Runs a plain query for table URIs and a query limited to one _id for row URIs. Any exception
     * is printed and swallowed, so callers get null rather than an error, and a URI matching no
     * code also yields null because the switch has no default.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;
        try {
            // A null database ends the call with a null cursor.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null) {
                return null;
            }
            switch (uriMatcher.match(uri)) {
                case 0:
                    cursor = db.query("package", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 1:
                    // The id from the last path segment goes first and any caller selection is
                    // ANDed after it, e.g. package/12 with selection "state = ?" gives "_id = 12
                    // AND state = ?"; selectionArgs still bind only the caller's placeholders.
                    String where = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " AND " + selection;
                    }
                    cursor = db.query("package", projection, where,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 2:
                    cursor = db.query("history", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 3:
                    String historyWhere = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        historyWhere += " AND " + selection;
                    }
                    cursor = db.query("history", projection, historyWhere,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 4:
                    cursor = db.query("download", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 5:
                    String download = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        download += " AND " + selection;
                    }
                    cursor = db.query("download", projection, download,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 6:
                    // Distinct query grouped by package_name, so the cursor holds one row per
                    // package name even when the table has several rows for it; the single-id form
                    // below uses the same grouping.
                    cursor = db.query(true,"updatesofts", projection, selection,
                            selectionArgs,"package_name", null, sortOrder, null);
                    break;
                case 7:
                    String update = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        update += " AND " + selection;
                    }
                    cursor = db.query(true,"updatesofts", projection, update, selectionArgs,"package_name", null, sortOrder, null);
                    break;
                case 8:
                    cursor = db.query("collect", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 9:
                    String collect = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        collect += " AND " + selection;
                    }
                    cursor = db.query("collect", projection, collect,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 10:
                    cursor = db.query("local_user_app", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 11:
                    String localapp = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        localapp += " AND " + selection;
                    }
                    cursor = db.query("local_user_app", projection, localapp,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 12:
                    cursor = db.query("remote_user_app", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 13:
                    String remote = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        remote += " AND " + selection;
                    }
                    cursor = db.query("remote_user_app", projection, remote,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 14:
                    cursor = db.query("scan", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 15:
                    String scan = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        scan += " AND " + selection;
                    }
                    cursor = db.query("scan", projection, scan,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 16:
                    cursor = db.query("luck", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 17:
                    String luck = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        luck += " AND " + selection;
                    }
                    cursor = db.query("luck", projection, luck,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 18:
                    cursor = db.query("push_message", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 19:
                    String push = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        push += " AND " + selection;
                    }
                    cursor = db.query("push_message", projection, push,
                            selectionArgs, null, null, sortOrder);
                    break;
            }
            // Registering the request URI means this cursor's observers hear notifyChange2 calls
            // made on that URI by later writes.
            if (cursor != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Each code has a fixed string: dir types for table URIs and, apart from code 9, item types
     * for row URIs; unmatched URIs fall through to null.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/package";
            case 1:
                return "vnd.android.cursor.item/package/#";
            case 2:
                return "vnd.android.cursor.dir/history";
            case 3:
                return "vnd.android.cursor.item/history/#";
            case 4:
                return "vnd.android.cursor.dir/download";
            case 5:
                return "vnd.android.cursor.item/download/#";
            case 6:
                return "vnd.android.cursor.dir/updatesofts";
            case 7:
                return "vnd.android.cursor.item/updatesofts/#";
            case 8:
                return "vnd.android.cursor.dir/collect";
            case 9:
                return "vnd.android.cursor.dir/collect/#";
            case 10:
                return "vnd.android.cursor.dir/localuserapp";
            case 11:
                return "vnd.android.cursor.item/localuserapp/#";
            case 12:
                return "vnd.android.cursor.dir/remoteuserapp";
            case 13:
                return "vnd.android.cursor.item/remoteuserapp/#";
            case 14:
                return "vnd.android.cursor.dir/scan";
            case 15:
                return "vnd.android.cursor.item/scan/#";
            case 16:
                return "vnd.android.cursor.dir/luck";
            case 17:
                return "vnd.android.cursor.item/luck/#";
            case 18:
                return "vnd.android.cursor.dir/pushmessage";
            case 19:
                return "vnd.android.cursor.item/pushmessage/#";
        }
        return null;
    }

    /**
     * Works as an upsert on table URIs only: it looks up an existing row by the table's key
     * columns, updates it through update() when found, and inserts otherwise. Row URIs and unknown
     * codes hit the default branch, whose exception is caught below, so they return null instead
     * of throwing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Read once at entry; inside applyBatch this is true and the new-row notification is
        // skipped.
        boolean isInBatch = isInBatch();
        String key = null;
        String appendValues[] = null;
        String tableName = null;
        Uri returnUri = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Null values return null before any table is chosen, since the key lookups below read
            // from values.
            if (db == null || values == null) {
                return null;
            }
            switch (uriMatcher.match(uri)) {
                case 0:
                    tableName = "package";
                    // Each key expression pairs with appendValues, whose ? placeholders are bound
                    // from the same values being inserted, e.g. package_name "a.b" looks up rows
                    // where package_name = "a.b".
                    key = "package_name" + " = ? ";
                    appendValues = new String[] {
                            values.getAsString("package_name")
                    };
                    break;
                case 2:
                    tableName = "history";
                    key = "_name" + " = ? ";
                    appendValues = new String[] {
                            values.getAsString("_name")
                    };
                    break;
                case 4:
                    tableName = "download";
                    // Download rows are matched on both package_name and source, so the same
                    // package from two sources keeps two separate rows.
                    key = "package_name" + " = ? " + " and " +
                            "source" + " = ? ";
                    appendValues = new String[] {
                            values.getAsString("package_name"),
                            values.getAsString("source")
                    };
                    break;
                case 6:
                     key = "package_name" + " = ? " ;
                    appendValues = new String[] {
                            values.getAsString("package_name")
                    };
                    tableName = "updatesofts";
                    break;
                case 8:
                    key = "app_id" + " = ? " + "and " + "user_id" + " = ? ";
                    appendValues = new String[] {
                            values.getAsString("app_id"),
                            values.getAsString("user_id")
                    };
                    tableName = "collect";
                    break;
                case 10:
                    key = "package_name" + " = ? "+"and "+"user_id"+" = ? ";
                    appendValues = new String[] {
                            values.getAsString("package_name"),values.getAsString("user_id")
                    };
                    tableName= "local_user_app";
                    break;
                case 12:
                    key = "app_id"+" = ? "+"and "+"user_id"+" = ? ";
                    appendValues = new String[] {
                            values.getAsString("app_id"),values.getAsString("user_id")
                    };
                    tableName = "remote_user_app";
                    break;
                case 14:
                    key = "path" + " = ? ";
                    appendValues = new String[] {
                            values.getAsString("path")
                    };
                    tableName = "scan";
                    break;
                // luck and push_message set no key, leaving appendValues null, so every insert
                // into them adds a new row without a lookup.
                case 16:
                    tableName = "luck";
                    break;
                case 18:
                    tableName = "push_message";
                    break;
                default:
                    throw new IllegalArgumentException("can not insert for this uri:" + uri);
            }
            Cursor cursor = null;
            // The lookup runs only when a key was set; it selects _id alone because that is all
            // the update path reads.
            if (appendValues != null) {
                cursor = db.query(tableName, new String[] {
                        "_id"
                }, key, appendValues, null, null, null);
            }
            boolean update = false;
            long id = -1;
            // The update goes through the table URI with the same key and args, so every row
            // sharing the key receives the new values, not only the first one found.
            if (cursor != null && cursor.moveToFirst()) {
                // On this path id is the _id of the first existing row with that key. update() has
                // already sent or skipped its own notification by this point.
                update(uri, values, key, appendValues);
                id = cursor.getLong(0);
                update = true;
            } else {
                // SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails, which
                // the id >= 0 check below turns into a null return.
                id = db.insert(tableName, null, values);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (id >= 0) {
                returnUri = ContentUris.withAppendedId(uri, id);
                if (!update) {
                    // Inside a batch the notification is left to applyBatch, which notifies each
                    // operation's URI after its transaction ends.
                    if (isInBatch) {
                        return returnUri;
                    }
                    // Also skipped while bulkInsert has suppressNotify set, so a bulk package or
                    // download load produces one notification instead of one per row.
                    if (!suppressNotify) {
                        notifyChange2(uri);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return returnUri;
    }

    /**
     * Deletes by the caller's selection on table URIs, or by _id plus an ANDed selection on row
     * URIs; a null selection on a table URI removes every row of that table. Returns the
     * deleted-row count, 0 when no database is available, and -1 when an exception such as the one
     * for an unknown URI is caught.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        boolean isInBatch = isInBatch();
        int count = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                return 0;
            }
            switch (uriMatcher.match(uri)) {
                case 0:
                    count = db.delete("package", selection, selectionArgs);
                    break;
                case 1:
                    String where = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("package", where, selectionArgs);
                    break;
                case 2:
                    count = db.delete("history", selection, selectionArgs);
                    break;
                case 3:
                    String historyWhere = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        historyWhere += " and " + selection;
                    }
                    count = db.delete("history", historyWhere, selectionArgs);
                    break;
                case 4:
                    count = db.delete("download", selection, selectionArgs);
                    break;
                case 5:
                    String download = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        download += " and " + selection;
                    }
                    count = db.delete("download", download, selectionArgs);
                    break;
                case 6:
                    count = db.delete("updatesofts", selection, selectionArgs);
                    break;
                case 7:
                    String update = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        update += " and " + selection;
                    }
                    count = db.delete("updatesofts", update, selectionArgs);
                    break;
                case 8:
                    count = db.delete("collect", selection, selectionArgs);
                    break;
                case 9:
                    String collect = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        collect += " and " + selection;
                    }
                    count = db.delete("collect", collect, selectionArgs);
                    break;
                case 10:
                    count = db.delete("local_user_app",selection,selectionArgs);
                    break;
                case 11:
                    String localapp = "_id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        localapp += " and " + selection;
                    }
                    count = db.delete("local_user_app", localapp, selectionArgs);
                    break;
                case 12:
                    count = db.delete("remote_user_app",selection,selectionArgs);
                    break;
                case 13:
                    String remoteapp = "_id = " + ContentUris.parseId(uri);
                    if(!TextUtils.isEmpty(selection)){
                        remoteapp+=" and "+selection;
                    }
                    count = db.delete("remote_user_app",remoteapp,selectionArgs);
                    break;
                case 14:
                    count = db.delete("scan",selection,selectionArgs);
                    break;
                case 15:
                    String scan = "_id = " + ContentUris.parseId(uri);
                    if(!TextUtils.isEmpty(selection)){
                        scan+=" and "+selection;
                    }
                    count = db.delete("scan",scan,selectionArgs);
                    break;
                case 16:
                    count = db.delete("luck",selection,selectionArgs);
                    break;
                case 17:
                    String luckApp = "_id = " + ContentUris.parseId(uri);
                    if(!TextUtils.isEmpty(selection)){
                        luckApp+=" and "+selection;
                    }
                    count = db.delete("luck",luckApp,selectionArgs);
                    break;
                case 18:
                    count = db.delete("push_message",selection,selectionArgs);
                    break;
                case 19:
                    String pushApp = "_id = " + ContentUris.parseId(uri);
                    if(!TextUtils.isEmpty(selection)){
                        pushApp+=" and "+selection;
                    }
                    count = db.delete("push_message",pushApp,selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("can not delete for this uri:" + uri);

            }
            // Batch deletes return without notifying; applyBatch notifies afterwards.
            if (isInBatch) {
                return count;
            }
            // Outside a batch the URI is notified even when no row matched and count is 0.
            notifyChange2(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Inserts each ContentValues through insert() and counts the non-null results, so rows that
     * were upserted onto existing keys count as well as new ones. Only SQLiteException is caught
     * here.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db;
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                return 0;
            }
            // A null array returns 0 before the notification flag is touched.
            if (values == null) {
                return count;
            }
            // For package and download the static flag silences each per-row notification; other
            // tables still notify once per new row.
            if ((uriMatcher.match(uri) == 0)
                    || (uriMatcher.match(uri) == 4)) {
                suppressNotify = true;
            }
            // Each insert() call asks dbHelper for the database again; its writes join this
            // transaction as long as dbHelper hands back this same database object.
            db.beginTransaction();
            for (int i = 0; i < values.length; i++) {
                Uri insertUri = insert(uri, values[i]);
                if (insertUri != null) {
                    count++;
                }
            }

            // endTransaction commits only when setTransactionSuccessful was called first;
            // otherwise the rows are rolled back.
            db.setTransactionSuccessful();
            db.endTransaction();
            if (uriMatcher.match(uri) == 0) {
                suppressNotify = false;
                Uri notifyUri = Uri.parse("content://cn.dradaria.wear/package");
                notifyChange2(notifyUri);
            }
            if (uriMatcher.match(uri) == 4){
                suppressNotify = false;
                Uri notifyUri = Uri.parse("content://cn.dradaria.wear/download");
                notifyChange2(notifyUri);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Updates by selection on table URIs, or by _id plus an ANDed selection on row URIs, and
     * returns the changed-row count. count stays 0 when the database is missing or an exception is
     * caught, including the one thrown for unknown URIs.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        boolean isInBatch = isInBatch();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                return 0;
            }
            String where = null;
            switch (uriMatcher.match(uri)) {
                case 0:
                    count = db.update("package", values, selection,
                            selectionArgs);
                    break;
                // Row form, e.g. package/3 with selection "state = ?" gives "_id  = 3 and state =
                // ?".
                case 1:
                    where = "_id  = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("package", values, where, selectionArgs);
                    break;
                case 2:
                    count = db.update("history", values, selection,
                            selectionArgs);
                    break;
                case 3:
                    where = "_id  = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("history", values, where, selectionArgs);
                    break;
                case 4:
                    count = db.update("download", values, selection,
                            selectionArgs);
                    break;
                case 5:
                    where = "_id  = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db
                            .update("download", values, where, selectionArgs);
                    break;
                case 6:
                    count = db
                            .update("updatesofts", values, selection, selectionArgs);
                    break;
                case 7:
                    where = "_id  = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("updatesofts", values, where, selectionArgs);
                    break;
                case 8:
                    count = db
                            .update("collect", values, selection, selectionArgs);
                    break;
                case 9:
                    where = "_id  = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("collect", values, where, selectionArgs);
                    break;
                case 10:
                    count = db.update("local_user_app",values,selection,selectionArgs);
                    break;
                case 11:
                    where = "_id  = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("local_user_app", values, where, selectionArgs);
                    break;
                case 12:
                    count = db.update("remote_user_app",values,selection,selectionArgs);
                    break;
                case 13:
                    where = "_id  = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("remote_user_app", values, where, selectionArgs);
                    break;
                case 14:
                    count = db.update("scan",values,selection,selectionArgs);
                    break;
                case 15:
                    where = "_id  = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("scan", values, where, selectionArgs);
                    break;
                case 16:
                    count = db.update("luck",values,selection,selectionArgs);
                    break;
                case 17:
                    where = "_id  = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("luck", values, where, selectionArgs);
                    break;
                case 18:
                    count = db.update("push_message",values,selection,selectionArgs);
                    break;
                case 19:
                    where = "_id  = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("push_message", values, where, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("can not update for this uri:" + uri);

            }
            // Outside a batch three rules apply: table-wide remote_user_app updates whose values
            // carry version_id 0 stay silent, table-wide download updates always stay silent, and
            // everything else notifies the request URI.
            if (!isInBatch){
                // Integer.valueOf(0).equals(...) is false when version_id is absent or non-zero,
                // so such updates, e.g. version_id 5, still notify.
                if (uriMatcher.match(uri) == 12
                        && Integer.valueOf(0).equals(values.getAsInteger("version_id"))) {
                    return count;
                }
                // This also keeps insert's upsert path silent for download rows, since that path
                // calls update with the table URI.
                if(uriMatcher.match(uri) == 4){
                    return count;
                }
                notifyChange2(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Runs all operations in one transaction with the thread marked as in a batch, so each insert,
     * update and delete skips its own notification, then notifies the operations' URIs. Returns
     * null, without starting a transaction, when the database is unavailable or the list is null
     * or empty.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        Uri lastNotifyUri = null;
        SQLiteDatabase db = null;
        // A failure to open the database is swallowed; the null check below then returns null.
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {

        }

        if (db == null || operations == null) {
            return null;
        }
        if (operations.isEmpty()) {
            return null;
        }

        db.beginTransaction();
        try {
            // Set before super.applyBatch, which calls this provider's insert, update and delete
            // on the same thread for each operation, so they all read true from isInBatch.
            inBatch.set(true);
            // If an operation throws, setTransactionSuccessful is skipped, the finally block rolls
            // back, and the exception propagates to the caller.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            try {
                db.endTransaction();
                // Runs in finally, so notifications go out whether the batch committed or rolled
                // back. Only consecutive equal URIs are merged: operations on A, A, B notify A
                // then B, while A, B, A notify A, B, A.
                for (ContentProviderOperation operation : operations) {
                    if (operation.getUri().equals(lastNotifyUri)) {
                        continue;
                    }
                    lastNotifyUri = operation.getUri();
                    // Cleared on the first pass, since lastNotifyUri starts null and the list is
                    // non-empty, so the thread always leaves the batch state once the loop runs.
                    inBatch.set(false);
                    notifyChange2(operation.getUri());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only between applyBatch setting the flag on this thread and its notification loop
     * clearing it; threads that never set it get null and read false.
     */
    private boolean isInBatch() {
        return inBatch.get() != null && inBatch.get();
    }

    /**
     * Notifies observers of the URI with no observer excluded, then logs it; every change
     * notification in this provider goes through here.
     */
    private void notifyChange2(final Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        NeoStoreLog.info("notify change "+uri);
    }

}
