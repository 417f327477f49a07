/*
 * Exposes twelve SQLite tables from ThemeStoreHelper through the standard ContentProvider calls
 * (query, insert, bulkInsert, update, delete, getType). A static UriMatcher gives each table path
 * an even code and its "path/<number>" form the next odd code, and every operation switches on
 * that code to choose a table name. For the numbered form it builds a "id = <number>" clause,
 * adding the caller's selection when given. insert acts as an upsert: it picks a per-table key
 * column, looks for a row holding the same key value, and updates that row instead of adding a
 * duplicate. bulkInsert runs many inserts in one transaction. Writes hold the provider's monitor
 * and then notify observers of the URI.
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

/**
* ThemeManager的数据库操作ContentProvider.
*/

public class ThemeProvider extends ContentProvider{

    public static final String TAG = ThemeProvider.class.getSimpleName();
    
    /*构造Uri*/
    public static final String themeInfosUri = "content://" + "cn.dradaria.wear.thememanager"
            + File.separator + "nt_themeinfos";

    public static final String wallpaperInfosUri = "content://" +
        "cn.dradaria.wear.thememanager" + File.separator + "nt_wallpaperinfos";

    public static final String fontInfosUri = "content://" + "cn.dradaria.wear.thememanager"
            + File.separator + "nt_fontinfos";

    public static final String ringInfosUri = "content://" + "cn.dradaria.wear.thememanager"
            + File.separator + "nt_ringinfos";

    public static final String downloadUri = "content://" + "cn.dradaria.wear.thememanager"
            + File.separator + "nt_download";

    public static final String eventReportUri = "content://" + "cn.dradaria.wear.thememanager"
            + File.separator + "nt_event_report";

    public static final String updateInfosUri = "content://" + "cn.dradaria.wear.thememanager"
            + File.separator + "nt_updateinfos";

    public static final String authInfosUri = "content://" + "cn.dradaria.wear.thememanager"
            + File.separator + "nt_authinfos";

    public static final String searchHistoryUri = "content://" + "cn.dradaria.wear.thememanager"
            + File.separator + "nt_searchhistory";

    public static final String campaignTaskUri = "content://" + "cn.dradaria.wear.thememanager"
            + File.separator + "nt_campaign_task";

     public static final String aodListUri = "content://" +
        "cn.dradaria.wear.thememanager" + File.separator + "nt_aod_list";

    public static final String dialListUri = "content://" +
        "cn.dradaria.wear.thememanager" + File.separator + "nt_dial_list";

    /**
     * Set once in onCreate and used by every operation, so no call works before onCreate has run.
     */
    private ThemeStoreHelper dbHelper;
    /**
     * True only while bulkInsert is looping. insert reads it to skip its own change notification,
     * so a batch sends one notification instead of one per row. It is written and read only under
     * the provider's monitor.
     */
    private boolean isBulkInserting = false;
    /**
     * Shared by all instances and built once in the static block. match returns NO_MATCH (-1) for
     * any unregistered path, and each switch below sends that value to its default branch.
     */
    private static final UriMatcher uriMatcher;
    
    /*初始化*/
    static {
        // Codes come in pairs: an even code for the whole table and that code plus one for a
        // single row chosen by a numeric last segment. For example, nt_ringinfos is 8 and
        // nt_ringinfos/12 is 9. The "#" wildcard only accepts digits, so ContentUris.parseId on an
        // odd-coded URI always finds a number.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_themeinfos", 0);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_themeinfos/#", 1);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_ringinfos", 8);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_ringinfos/#", 9);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_download", 2);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_download/#", 3);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_event_report", 4);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_event_report/#", 5);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_updateinfos", 6);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_updateinfos/#", 7);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_authinfos", 10);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_authinfos/#", 11);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_fontinfos", 12);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_fontinfos/#", 13);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_wallpaperinfos", 14);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_wallpaperinfos/#", 15);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_searchhistory", 16);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_searchhistory/#", 17);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_campaign_task", 18);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_campaign_task/#", 19);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_aod_list", 20);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_aod_list/#", 21);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_dial_list", 22);
        uriMatcher.addURI("cn.dradaria.wear.thememanager", "nt_dial_list/#", 23);
    }

    /**
     * Inserts every element of values through insert() inside one database transaction and returns
     * how many calls produced a new row URI. Rows that insert() turned into updates of an existing
     * record return null and are not counted. For example, three values where one key already
     * exists gives 2.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // A null or empty array returns 0 before the database is opened, so no transaction and no
        // notification take place.
        if (values == null) {
            return 0;
        }
        if (values.length == 0) {
            return 0;
        }
        int result = 0;
        // insert() also synchronizes on this. Java monitors are reentrant, so the nested calls do
        // not block. Other threads' inserts wait until the batch ends, so they never see
        // isBulkInserting set.
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                ThemeLog.warnAlways(TAG, "bulkInsert db null error!!!");
                return result;
            }
            ThemeLog.debug(TAG, "bulkInsert uri = " + uri);
            // Only the whole-table (even) codes are accepted, excluding 18 (the campaignTask
            // path). Numbered row URIs and unmatched URIs return 0 without opening a transaction.
            if (uriMatcher.match(uri) != 0 && uriMatcher.match(uri) != 8
                    && uriMatcher.match(uri) != 2 && uriMatcher.match(uri) != 4
                    && uriMatcher.match(uri) != 6 && uriMatcher.match(uri) != 10
                    && uriMatcher.match(uri) != 12 && uriMatcher.match(uri) != 14
                    && uriMatcher.match(uri) != 20 && uriMatcher.match(uri) != 22
                    && uriMatcher.match(uri) != 16) {
                ThemeLog.warnAlways(TAG, "bulkInsert Uri not Support Alert!!!");
                return 0;
            }
            // Set before the loop so each insert() skips its own notifyChange. The finally block
            // below clears it even when an insert throws, so later single inserts notify again.
            isBulkInserting = true;
            ThemeLog.debug(TAG, "bulkInsert mIsBulkInsert = " + isBulkInserting);
            // The loop's inserts call getWritableDatabase again. They join this transaction
            // because the helper hands back the same open database object.
            // setTransactionSuccessful is reached only when the whole loop finishes, so an
            // exception rolls back every row of the batch.
            db.beginTransaction();
            try {
                for (int i = 0; i < values.length; i++) {
                    // Goes through the same key lookup as a single insert, so duplicates within
                    // the array are also merged. If two elements share a key, the second updates
                    // the row the first inserted.
                    Uri insertUri = insert(uri, values[i]);
                    if (insertUri != null) {
                        result++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                isBulkInserting = false;
            }
            // A single notification for the whole batch. It is sent after the transaction has
            // ended, so observers that re-query see the committed rows.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }
    
    /**
     * Deletes from the table chosen by the match code and returns the number of rows removed. For
     * a numbered URI the id is combined with the caller's selection. An unmatched URI deletes
     * nothing and returns 0, yet still sends a change notification.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            ThemeLog.warnAlways(TAG, "delete db null error!!!");
            return count;
        }
        // The database is fetched before the lock, but the delete and its notification run under
        // the same monitor as insert and update, so they do not interleave with an upsert.
        synchronized (this) {
            switch (uriMatcher.match(uri)) {
                case 0:
                    count = db.delete("localthemes", selection, selectionArgs);
                    break;

                // Row form: the id from the URI is ANDed with any caller selection. For example,
                // nt_themeinfos/5 with selection "md5 = ?" gives "id = 5 and md5 = ?", and
                // selectionArgs still binds only the caller's placeholders. Every odd case below
                // builds its clause the same way.
                case 1:
                    String where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("localthemes", where, selectionArgs);
                    break;

                case 8:
                    count = db.delete("localrings", selection, selectionArgs);
                    break;

                case 9:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("localrings", where, selectionArgs);
                    break;

                case 2:
                    count = db.delete("download", selection, selectionArgs);
                    break;

                case 3:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("download", where, selectionArgs);
                    break;

                case 4:
                    count = db.delete("eventreport", selection, selectionArgs);
                    break;

                case 5:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("eventreport", where, selectionArgs);
                    break;

                case 6:
                    count = db.delete("updateinfo", selection, selectionArgs);
                    break;

                case 7:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("updateinfo", where, selectionArgs);
                    break;
                case 10:
                    count = db.delete("authInfo", selection, selectionArgs);
                    break;

                case 11:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("authInfo", where, selectionArgs);
                    break;
                case 12:
                    count = db.delete("localfonts", selection, selectionArgs);
                    break;

                case 13:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("localfonts", where, selectionArgs);
                    break;
                case 14:
                    count = db.delete("localwallpapers", selection, selectionArgs);
                    break;

                case 15:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("localwallpapers", where, selectionArgs);
                    break;
                case 16:
                    count = db.delete("searchHistory", selection, selectionArgs);
                    break;
                case 17:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("searchHistory", where, selectionArgs);
                    break;
                case 18:
                    count = db.delete("campaignTask", selection, selectionArgs);
                    break;

                case 19:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("campaignTask", where, selectionArgs);
                    break;
                case 20:
                    count = db.delete("localAod", selection, selectionArgs);
                    break;

                case 21:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("localAod", where, selectionArgs);
                    break;
                case 22:
                    count = db.delete("localDial", selection, selectionArgs);
                    break;

                case 23:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.delete("localDial", where, selectionArgs);
                    break;
                // Unregistered URIs fall through with count 0, unlike update, which throws for
                // them.
                default:
                    break;
            }
            // Observers of the exact URI passed in are told, whether or not any row was removed.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }

    /**
     * Returns a directory MIME type for even codes and an item MIME type for odd codes, built from
     * the table path. Any URI the matcher does not know gets null from the final return.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/nt_themeinfos";
            case 1:
                return "vnd.android.cursor.item/nt_themeinfos/#";
            case 2:
                return "vnd.android.cursor.dir/nt_download";
            case 3:
                return "vnd.android.cursor.item/nt_download/#";
            case 4:
                return "vnd.android.cursor.dir/nt_event_report";
            case 5:
                return "vnd.android.cursor.item/5";
            case 6:
                return "vnd.android.cursor.dir/nt_updateinfos";
            case 7:
                return "vnd.android.cursor.item/7";
            case 8:
                return "vnd.android.cursor.dir/nt_ringinfos";
            case 9:
                return "vnd.android.cursor.item/nt_ringinfos/#";
            case 10:
                return "vnd.android.cursor.dir/nt_authinfos";
            case 11:
                return "vnd.android.cursor.item/11";
            case 12:
                return "vnd.android.cursor.dir/nt_fontinfos";
            case 13:
                return "vnd.android.cursor.item/nt_fontinfos/#";
            case 14:
                return "vnd.android.cursor.dir/nt_wallpaperinfos";
            case 15:
                return "vnd.android.cursor.item/nt_wallpaperinfos/#";
            case 16:
                return "vnd.android.cursor.dir/nt_searchhistory";
            case 17:
                return "vnd.android.cursor.item/nt_searchhistory/#";
            case 18:
                return "vnd.android.cursor.dir/nt_campaign_task";
            case 19:
                return "vnd.android.cursor.item/nt_campaign_task/#";
            case 20:
                return "vnd.android.cursor.dir/nt_aod_list";
            case 21:
                return "vnd.android.cursor.item/nt_aod_list/#";
            case 22:
                return "vnd.android.cursor.dir/nt_aod_list";
            case 23:
                return "vnd.android.cursor.item/nt_aod_list/#";    
        }
        return null;
    }

    /**
     * Adds one row, or updates the existing row that has the same key value, and returns the new
     * row's URI, meaning the passed URI with the row id appended. It returns null when values is
     * null, the database is missing, no insert was made, or the row was updated. Because of that
     * null, bulkInsert counts only true inserts.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri url = null;
        if (values == null) {
            return url;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            ThemeLog.warnAlways(TAG, "insert db null error!!!");
            return url;
        }
        // Holds the same monitor as bulkInsert, update and delete, so the look-up-then-write
        // sequence below cannot race another writer of this provider.
        synchronized (this) {
            // Column (or condition) identifying an existing row, and its value
            String unikey = null;
            // The key value taken from values. When it stays null or empty, no lookup is made and
            // the row is always inserted. This is the case for eventreport, campaignTask and
            // unmatched URIs.
            String insertUnikey = null;
            // Extra leading bind argument, used only by the auth-info key, which compares two
            // columns. uniqueKeyArgs places it before insertUnikey.
            String unikeyResId = null;
            String tableName = null;
            Cursor cusor = null;
            switch (uriMatcher.match(uri)) {
                // Theme key choice: web_theme_id when it parses to a positive integer, otherwise
                // md5, and file_path when the chosen value is empty. For example, web_theme_id "0"
                // with md5 "ab12" uses md5. With no web id and no md5, file_path is used.
                case 0:
                    tableName = "localthemes";
                    unikey = "web_theme_id";
                    insertUnikey = values.getAsString("web_theme_id");
                    int webThemeId = 0;
                    try {
                        // Integer.valueOf throws for null or non-numeric text. The empty catch
                        // leaves the value at 0, which sends the key to md5.
                        webThemeId = Integer.valueOf(insertUnikey);
                    } catch (Exception e) {
                    }
                    if (webThemeId <= 0) {
                        unikey = "md5";
                        insertUnikey = values.getAsString("md5");
                    }
                    // Also covers a positive web_theme_id that is itself empty text, though a
                    // parsed positive value cannot be empty, so in practice this only replaces an
                    // empty md5.
                    if (TextUtils.isEmpty(insertUnikey)) {
                        unikey = "file_path";
                        insertUnikey = values.getAsString("file_path");
                    }
                    ThemeLog.info(TAG, "theme provider insert unikey = " + unikey + " insertUnikey = " + insertUnikey);
                    break;
                case 8:
                    tableName = "localrings";
                    unikey = "resno";
                    insertUnikey = values.getAsString(unikey);

                    break;
                // For download rows, a type of 1 is keyed by file_md5 and any other type by
                // net_id. The "type" entry is unboxed for the comparison, so it must be present in
                // values.
                case 2:
                    tableName = "download";
                    if (1 == values.getAsInteger("type")) {
                        unikey = "file_md5";
                    } else {
                        unikey = "net_id";
                    }
                    insertUnikey = values.getAsString(unikey);
                    break;
                // Only the key column is set here. insertUnikey stays null, so event reports skip
                // the lookup and are always inserted as new rows.
                case 4:
                    tableName = "eventreport";
                    unikey = "event_time";
                    break;
                case 6:
                    tableName = "updateinfo";
                    unikey = "res_item_id";
                    insertUnikey = values.getAsString(unikey);
                    break;
                // When res_id is present, the key becomes a two-column condition. With the " = ? "
                // appended below it reads "res_id = ? AND res_type = ? ", bound as {res_id,
                // res_type}.
                case 10:
                    tableName = "authInfo";
                    String resId = values.getAsString("res_id");
                    if (resId != null) {
                        unikey = "res_id = ? AND res_type";
                        unikeyResId = resId;
                    } else {
                        unikey = "res_id = NULL AND res_type";
                    }
                    insertUnikey = values.getAsString("res_type");
                    int resType = 0;
                    try {
                        resType = Integer.valueOf(insertUnikey);
                    } catch (Exception e) {
                    }
                    // A res_type that is missing, non-numeric or not positive switches to a plain
                    // res_md5 key. unikeyResId is cleared so only one argument is bound.
                    if (resType <= 0) {
                        unikeyResId = null;
                        unikey = "res_md5";
                        insertUnikey = values.getAsString("res_md5");
                    }
                    ThemeLog.info(TAG, "auth insert unikey = " + unikey + " insertUnikey = " + insertUnikey);
                    break;
                // Fonts use the same three-step key choice as themes: web_font_id, then md5, then
                // file_path.
                case 12:
                    tableName = "localfonts";
                    unikey = "web_font_id";
                    insertUnikey = values.getAsString("web_font_id");
                    int webFontId = 0;
                    try {
                        webFontId = Integer.valueOf(insertUnikey);
                    } catch (Exception e) {
                    }
                    if (webFontId <= 0) {
                        unikey = "md5";
                        insertUnikey = values.getAsString("md5");
                    }
                    if (TextUtils.isEmpty(insertUnikey)) {
                        unikey = "file_path";
                        insertUnikey = values.getAsString("file_path");
                    }
                    ThemeLog.info(TAG, "theme provider insert unikey = " + unikey + " insertUnikey = " + insertUnikey);
                    break;
                // Wallpapers are keyed by md5 first. A matching md5 is checked again against
                // file_path further below.
                case 14:
                    tableName = "localwallpapers";
                    unikey = "md5";
                    insertUnikey = values.getAsString(unikey);
                    break;
                // Search history is keyed by the keyword text, so repeating a search updates the
                // stored row instead of adding another one.
                case 16:
                    tableName = "searchHistory";
                    unikey = "key_word";
                    insertUnikey = values.getAsString(unikey);
                    ThemeLog.info(TAG, "theme provider insert unikey = " + unikey + " insertUnikey = " + insertUnikey);
                    break; 
                // No key is set, so every campaign task values set becomes a new row.
                case 18:
                    tableName = "campaignTask";
                    break;
                case 20:
                    tableName = "localAod";
                    unikey = "aod_id";
                    insertUnikey = values.getAsString(unikey);
                    break;
                case 22:
                    tableName = "localDial";
                    unikey = "dial_id";
                    insertUnikey = values.getAsString(unikey);
                    break;
                default:
                    break;
            }
            // Used only for the wallpaper table, where a missing key match is not enough to decide
            // on an insert. For every other table, whether the cursor holds a row decides between
            // update and insert.
            boolean canInsert = true;
            if (!TextUtils.isEmpty(insertUnikey)) {
                String query = unikey + " = ? ";
                // For example, a theme with web_theme_id "42" queries "web_theme_id = ? " with
                // {"42"}. An auth row with res_id "7" and res_type "3" binds {"7", "3"}.
                String[] selectArgs = uniqueKeyArgs(unikeyResId, insertUnikey);
                cusor = db.query(tableName, null, query, selectArgs, null, null, null);
                // A hit means a row with this key already exists. For most tables the cursor is
                // left on that row, and the final step turns the call into an update.
                if (null != cusor && cusor.moveToFirst()) {
                    canInsert = false;
                    // Wallpaper with a known md5: only insert when its file path is not stored yet
                    if (uriMatcher.match(uri) == 14 && "md5".equals(unikey)) {
                        // Same md5: the stored file_path decides. When it equals the new path, the
                        // row is kept and updated. When it differs and no row already holds the
                        // new path, a second row is inserted. For example, stored "/a.jpg" and new
                        // "/b.jpg" with no "/b.jpg" row gives a new row. If a row already holds
                        // "/b.jpg", nothing is written.
                        unikey = "file_path";
                        insertUnikey = values.getAsString("file_path");
                        String path = null;
                        if (cusor != null) {
                            path = cusor.getString(cusor.getColumnIndex("file_path"));
                        }
                        if (!TextUtils.isEmpty(path)) {
                            if (path.equals(insertUnikey)) {
                                canInsert = false;
                            } else {
                                query = unikey + " = ? ";
                                String[] selectArgs1 = new String[] {
                                    insertUnikey
                                };
                                cusor = db.query(tableName, null, query, selectArgs1, null, null, null);
                                if (cusor != null && cusor.moveToFirst()) {
                                    canInsert = false;
                                } else {
                                    canInsert = true;
                                }

                                if (cusor != null) {
                                    cusor.close();
                                    cusor = null;
                                }
                            }
                        } else {
                            canInsert = true;
                        }
                    }
                } else if (uriMatcher.match(uri) == 0) {
                    // No theme row matched the first key, so a second key is tried before
                    // inserting. The first cursor is closed here because the variable is reused
                    // for that second lookup.
                    if (null != cusor) {
                        cusor.close();
                        cusor = null;
                    }
                    // md5 was chosen only because web_theme_id was not a positive number, so
                    // web_theme_id is checked again. A lookup is made only if it now parses above
                    // 0.
                    if ("md5".equals(unikey)) {
                        unikey = "web_theme_id";
                        insertUnikey = values.getAsString("web_theme_id");
                        int webThemeId = 0;
                        try {
                            webThemeId = Integer.valueOf(insertUnikey);
                        } catch (Exception e) {
                        }
                        if (webThemeId > 0) {
                            query = unikey + " = ? ";
                            String[] selectArgs1 = new String[] {
                                insertUnikey
                            };
                            cusor = db.query(tableName, null, query, selectArgs1, null, null, null);
                        }
                    } else {
                        // The first key was web_theme_id or file_path, so the md5 is tried next.
                        // For example, a theme downloaded again under a new web id but with the
                        // same md5 updates the existing md5 row instead of adding a second one.
                        unikey = "md5";
                        insertUnikey = values.getAsString(unikey);
                        if (!TextUtils.isEmpty(insertUnikey)) {
                            query = unikey + " = ? ";
                            String[] selectArgs1 = new String[] {
                                insertUnikey
                            };
                            cusor = db.query(tableName, null, query, selectArgs1, null, null, null);
                        }
                    }
                    // Set to true, but for themes the choice between update and insert is made by
                    // whether the second lookup left a cursor on a row.
                    canInsert = true;
                } else if (uriMatcher.match(uri) == 12) {
                    // Same second-key fallback as for themes, using web_font_id and md5 on the
                    // fonts table.
                    if (null != cusor) {
                        cusor.close();
                        cusor = null;
                    }
                    // md5 was chosen only after web_font_id failed to parse above 0, so it is
                    // re-read and queried only if it is now positive.
                    if ("md5".equals(unikey)) {
                        unikey = "web_font_id";
                        insertUnikey = values.getAsString("web_font_id");
                        int webThemeId = 0;
                        try {
                            webThemeId = Integer.valueOf(insertUnikey);
                        } catch (Exception e) {
                        }
                        if (webThemeId > 0) {
                            query = unikey + " = ? ";
                            String[] selectArgs1 = new String[] {
                                insertUnikey
                            };
                            cusor = db.query(tableName, null, query, selectArgs1, null, null, null);
                        }
                    } else {
                        // The font's md5 is tried next, so a font already stored under the same
                        // md5 is updated instead of being inserted again.
                        unikey = "md5";
                        insertUnikey = values.getAsString(unikey);
                        if (!TextUtils.isEmpty(insertUnikey)) {
                            query = unikey + " = ? ";
                            String[] selectArgs1 = new String[] {
                                insertUnikey
                            };
                            cusor = db.query(tableName, null, query, selectArgs1, null, null, null);
                        }
                    }
                    canInsert = true;
                }
            }
            // Stays -1 when an existing row is updated or a wallpaper insert is refused, which
            // makes the method return null.
            long rowID = -1;
            // If the last lookup left a row, the values overwrite every row matching the current
            // key and key value. Those may be the second key chosen above, such as md5 for a theme
            // first looked up by web id.
            if (null != cusor && cusor.moveToFirst()) {
                db.update(tableName, values, unikey + " = ? ", uniqueKeyArgs(unikeyResId, insertUnikey));
            } else if (tableName != "localwallpapers") {
                // Any table except wallpapers is inserted once no lookup found a row. db.insert
                // returns -1 on failure, which again leads to a null result.
                rowID = db.insert(tableName, null, values);
            } else if (canInsert) {
                // Wallpapers reach this point only when the md5 and file_path checks above set
                // canInsert.
                ThemeLog.info(TAG, "insert   TABLE_LOCALWALLPAPERS db.insert");
                rowID = db.insert(tableName, null, values);
            }

            // Closes whichever cursor is still held: the first lookup's or the second key's.
            if (null != cusor) {
                cusor.close();
            }

            if (rowID >= 0) {
                url = ContentUris.withAppendedId(uri, rowID);
            }
            // Inside bulkInsert the notification is deferred to the single call made after the
            // transaction.
            if (!isBulkInserting) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return url;
        }
    }

    /**
     * Builds the bind arguments in the order of the placeholders in the key condition: the res_id
     * value first when present, then the key value. For example, (null, "ab12") gives {"ab12"} and
     * ("7", "3") gives {"7", "3"}.
     */
    private static String[] uniqueKeyArgs(String resId, String value) {
        if (resId == null) {
            return new String[] { value };
        }
        return new String[] { resId, value };
    }

    /**
     * Takes the shared helper instance for this context. Returning true tells the system the
     * provider is ready. The database itself is opened only when an operation first asks for it.
     */
    @Override
    public boolean onCreate() {
        this.dbHelper = ThemeStoreHelper.getInstance(getContext());
        return true;
    }

    /**
     * Reads from the table chosen by the match code, using a readable database and no lock. For a
     * numbered URI the id is ANDed with the caller's selection. For example, nt_fontinfos/3 with
     * "md5 = ?" queries "id = 3 AND md5 = ?". An unmatched URI returns null instead of a cursor.
     * The cursor is returned open, and the caller must close it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) {
            ThemeLog.warnAlways(TAG, "query db null error!!!");
            return null;
        }
        String tableName;
        String where;
        switch (uriMatcher.match(uri)) {
            case 0:
                tableName = "localthemes";
                where = selection;
                break;

            case 1:
                where = "id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                tableName = "localthemes";
                break;

            case 8:
                tableName = "localrings";
                where = selection;
                break;

            case 9:
                where = "id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                tableName = "localrings";
                break;

            case 2:
                tableName = "download";
                where = selection;
                break;

            case 3:
                where = "id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                tableName = "download";
                break;

            case 4:
                tableName = "eventreport";
                where = selection;
                break;

            case 5:
                where = "id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                tableName = "eventreport";
                break;

            case 6:
                tableName = "updateinfo";
                where = selection;
                break;

            case 7:
                where = "id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                tableName = "updateinfo";
                break;
            case 10:
                tableName = "authInfo";
                where = selection;
                break;

            case 11:
                where = "id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                tableName = "authInfo";
                break;
            case 12:
                tableName = "localfonts";
                where = selection;
                break;
            case 13:
                where = "id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                tableName = "localfonts";
                break;
            case 14:
                tableName = "localwallpapers";
                where = selection;
                break;

            case 15:
                where = "id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                tableName = "localwallpapers";
                break;
            case 16:
                tableName = "searchHistory";
                where = selection;
                break;
            case 17:
                where = "id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                tableName = "searchHistory";
                break;
            case 18:
                tableName = "campaignTask";
                where = selection;
                break;

            case 19:
                where = "id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                tableName = "campaignTask";
                break;
            case 20:
                tableName = "localAod";
                where = selection;
                break;
            case 21:
                where = "id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                tableName = "localAod";
                break;
            case 22:
                tableName = "localDial";
                where = selection;
                break;
            case 23:
                where = "id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                tableName = "localDial";
                break;
            default:
                return null;
        }
        return db.query(tableName, projection, where, selectionArgs, null, null, sortOrder);
    }
    
    /**
     * Updates rows in the table chosen by the match code and returns the number changed. Numbered
     * URIs combine the id with the selection the same way delete does. An unmatched URI throws
     * IllegalArgumentException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            ThemeLog.warnAlways(TAG, "update db null error!!!");
            return count;
        }
        // The same monitor as insert and delete, so an update cannot fall between insert's lookup
        // and its write.
        synchronized (this) {
            switch (uriMatcher.match(uri)) {
                case 0:
                    count = db.update("localthemes", values, selection, selectionArgs);
                    break;

                case 1:
                    String where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("localthemes", values, where, selectionArgs);
                    break;

                case 8:
                    count = db.update("localrings", values, selection, selectionArgs);
                    break;

                case 9:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("localrings", values, where, selectionArgs);
                    break;

                case 2:
                    count = db.update("download", values, selection, selectionArgs);
                    break;

                case 3:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("download", values, where, selectionArgs);
                    break;

                case 4:
                    count = db.update("eventreport", values, selection, selectionArgs);
                    break;

                case 5:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("eventreport", values, where, selectionArgs);
                    break;

                case 6:
                    count = db.update("updateinfo", values, selection, selectionArgs);
                    break;

                case 7:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("updateinfo", values, where, selectionArgs);
                    break;
                case 10:
                    count = db.update("authInfo", values, selection, selectionArgs);
                    break;

                case 11:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("authInfo", values, where, selectionArgs);
                    break;
                case 12:
                    count = db.update("localfonts", values, selection, selectionArgs);
                    break;

                case 13:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("localfonts", values, where, selectionArgs);
                    break;
                case 14:
                    count = db.update("localwallpapers", values, selection, selectionArgs);
                    break;

                case 15:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("localwallpapers", values, where, selectionArgs);
                    break;
                case 16:
                    count = db.update("searchHistory", values, selection, selectionArgs);
                    break;
                case 17:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("searchHistory", values, where, selectionArgs);
                    break;
                case 18:
                    count = db.update("campaignTask", values, selection, selectionArgs);
                    break;

                case 19:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("campaignTask", values, where, selectionArgs);
                    break;
                case 20:
                    count = db.update("localAod", values, selection, selectionArgs);
                    break;
                case 21:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("localAod", values, where, selectionArgs);
                    break;
                case 22:
                    count = db.update("localDial", values, selection, selectionArgs);
                    break;
                case 23:
                    where = "id = " + ContentUris.parseId(uri);
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and " + selection;
                    }
                    count = db.update("localDial", values, where, selectionArgs);
                    break;
                default:
                    String errorMessage = "Do not Support this Url update" + uri;
                    throw new IllegalArgumentException(errorMessage);
            }
            // Changes made through the download paths (codes 2 and 3) send no notification. Every
            // other matched URI notifies its observers after the update, even when no row changed.
            if (uriMatcher.match(uri) != 2 && uriMatcher.match(uri) != 3) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        }
    }
}
