/*
 * Persists download tasks and install-failure counts in a SQLite database behind a process-wide
 * singleton. Every data method brackets its work with openDatabase and closeDatabase. These share
 * a reference counter, so the writable connection opens on the first concurrent use and closes
 * only when the last user releases it. Download rows are matched by down_url in delete, update and
 * deleteTracker. add writes a full row stamped with the current time, which query later uses to
 * purge expired tasks. Install failures are accumulated per package and handed out once as JSON,
 * after which their table is cleared.
 */
package com.zendalia.ssp.base.core.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONStringer;

public class DownloadDBManager {
    private static DownloadDBManager mInstance;
    private SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    /**
     * Number of callers currently holding the shared connection. openDatabase and closeDatabase
     * must be paired, or the connection either never closes or is closed while another caller
     * still uses it.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private DownloadDBManager(Context context) {
        mDatabaseHelper = new DownloadDBHelper(context);
    }

    /**
     * Only the call that raises the counter from 0 to 1 asks the helper for a writable database;
     * later calls reuse mDatabase. Example: two overlapping callers take the counter to 1 and then
     * 2, and the second gets the same object as the first.
     */
    private synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Closes the connection only when the counter drops back to 0, so a caller that finishes early
     * does not close it under one that is still working.
     */
    private synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            if (null != mDatabase) {
                mDatabase.close();
            }
        }
    }

    /**
     * The first caller's context builds the helper; contexts passed on later calls are ignored.
     */
    public static synchronized DownloadDBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadDBManager(context);
        }
        return mInstance;
    }

    /**
     * start_time is set to the current time on every call, so adding an item again restarts its
     * expiration window. REPLACE INTO deletes and re-inserts a row that clashes with a unique
     * constraint instead of failing. The column list in the SQL must keep the same order as the
     * argument array.
     */
    public synchronized void add(DownloadItem item) throws Exception{
        SQLiteDatabase openDatabase = openDatabase();
            openDatabase
                    .execSQL(
                            "REPLACE INTO download_info(name , size , desc , down_url , downloaded_tracker , installed_tracker , open_tracker , click_tracker , deep_link_tracker , deep_link_path , down_path , file_state , download_expiration_time , start_time , net_type , e_tag) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{
                                    item.getName(),
                                    item.getCurrentFileSize(),
                                    item.getDescription(),
                                    item.getDownLoadUrl(),
                                    item.getDownloadedTracker(),
                                    item.getInstalledTracker(),
                                    item.getOpenTracker(),
                                    item.getClickTracker(),
                                    item.getDeepLinkTracker(),
                                    item.getDeepLink(),
                                    item.getSavePath(),
                                    item.getCurrentState(),
                                    item.getExpirationTime(),
                                    System.currentTimeMillis(),
                                    item.getNetType(),
                                    item.geteTag()
                            });
        closeDatabase();
    }


    /**
     * The stored count is the count already recorded for this package (0 when there is none) plus
     * one, so a package recorded twice before gets 3. The package name is bound twice: once for
     * the row and once for the subquery.
     */
    public void recordInstallFailedInfo(String appName, String appPackageName) throws Exception{
        SQLiteDatabase openDatabase = openDatabase();
            openDatabase
                    .execSQL(
                            "REPLACE INTO install_failed_table_name(app_name , app_package_name , count ) VALUES (?,?,COALESCE((SELECT count FROM install_failed_table_name WHERE app_package_name = ?),0)+1)",
                            new Object[]{
                                    appName,
                                    appPackageName,
                                    appPackageName
                            });
        closeDatabase();
    }



    /**
     * Removes the row for the item's URL, then deletes the file at its save path even if the
     * database step failed. The result of the file deletion is only logged.
     */
    public synchronized void delete(DownloadItem item) {
        if (item == null) return;
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            db.beginTransaction();
            // 删除指定表中一条记录
            db.delete("download_info", "down_url = ? ",
                    new String[]{item.getDownLoadUrl()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction without setTransactionSuccessful rolls back, so a failed delete
            // leaves the row in place.
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeDatabase();
            }
        }
        File file=new File(item.getSavePath());
        if (file.exists()){
            boolean delete = file.delete();
            LogUtils.d(delete?"安装包成功删除":"安装包删除失败");
        }
    }



    /**
     * Purges expired rows first, then loads every remaining row into new items. Any exception is
     * printed, and the partial or empty list is still returned.
     */
    public synchronized ArrayList<DownloadItem> query() {
        // 删除过期的任务记录
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            db.beginTransaction();
            // The current time is bound as a parameter. Example: with start_time 1,000 and an
            // expiration of 86,400,000, the row is deleted once now exceeds 86,401,000.
            db.delete("download_info", " ? - start_time > download_expiration_time", new String[]{System.currentTimeMillis() + ""});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeDatabase();
            }
        }

        // 查询所有下载记录
        ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
        Cursor cursor = null;
        try {
            // The connection is opened again because the purge step above already released its
            // reference.
            db = openDatabase();
            cursor = db
                    .query(
                            "download_info",
                            new String[]{"desc", "size", "down_path", "down_url", "e_tag",
                                    "file_state", "download_expiration_time", "name", "downloaded_tracker", "open_tracker", "installed_tracker", "click_tracker", "deep_link_tracker", "deep_link_path", "net_type"},
                            null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Items are rebuilt only from the selected columns. start_time and fields that
                    // add never stores, such as the package name, stay at their defaults.
                    DownloadItem item = new DownloadItem();
                    item.setDescription(cursor.getString(cursor
                            .getColumnIndex("desc")));
                    item.setCurrentFileSize(cursor.getInt(cursor.getColumnIndex("size")));
                    item.setSavePath(cursor.getString(cursor
                            .getColumnIndex("down_path")));
                    item.setDownLoadUrl(cursor.getString(cursor
                            .getColumnIndex("down_url")));
                    item.seteTag(cursor.getString(cursor.getColumnIndex("e_tag")));
                    item.setCurrentState(cursor.getInt(cursor
                            .getColumnIndex("file_state")));
                    item.setExpirationTime(cursor.getInt(cursor.getColumnIndex("download_expiration_time")));
                    item.setName(cursor.getString(cursor.getColumnIndex("name")));
                    item.setDownloadedTracker(cursor.getString(cursor.getColumnIndex("downloaded_tracker")));
                    item.setOpenTracker(cursor.getString(cursor.getColumnIndex("open_tracker")));
                    item.setDeepLinkTracker(cursor.getString(cursor.getColumnIndex("deep_link_tracker")));
                    item.setDeepLink(cursor.getString(cursor.getColumnIndex("deep_link_path")));
                    item.setInstalledTracker(cursor.getString(cursor.getColumnIndex("installed_tracker")));
                    item.setClickTracker(cursor.getString(cursor.getColumnIndex("click_tracker")));
                    item.setNetType(cursor.getInt(cursor.getColumnIndex("net_type")));
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(cursor);
            closeDatabase();
        }
        return list;
    }


    /**
     * Clears the named tracker both on the item and in its database row. type also serves as the
     * column name, so it must be one of the listed column names. An unknown value leaves the item
     * unchanged, and the failure of the update is caught and printed.
     */
    public void deleteTracker(DownloadItem item, String type) {
        if (item == null){
            return;
        }
        switch (type){
            case "downloaded_tracker":item.setDownloadedTracker("");
                break;
            case "installed_tracker":item.setInstalledTracker("");
                break;
            case "open_tracker":item.setOpenTracker("");
                break;
            case "deep_link_tracker":item.setDeepLinkTracker("");
                break;
            case "click_tracker":item.setClickTracker("");
                break;
            default:
                break;
        }
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            db.beginTransaction();
            // 清空指定的追踪字段
            ContentValues cv = new ContentValues();
            cv.put(type, "");
            db.update("download_info", cv, "down_url = ? ", new String[]{item.getDownLoadUrl()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeDatabase();
            }
        }
    }


    /**
     * Builds {"apps":[{app_name, app_package_name, count}...], "count": total, "ero_code": -10}
     * from every install-failure row and then empties the table, so each recorded failure is
     * reported once. Returns null when the table has no rows. Example: rows with counts 2 and 3
     * give a top-level count of 5.
     */
    public String getInstallFailedInfo(){
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query("install_failed_table_name",
                new String[] {"app_name","app_package_name","count"},null,null,null,null,null);
        if (cursor == null){
            return "";
        }
        JSONStringer jsonStringer = null;
        int sum = 0;
        try {
            if (cursor != null && cursor.moveToFirst()){
                jsonStringer = new JSONStringer();
                // 获取安装失败的应用列表json
                jsonStringer.object();
                jsonStringer.key("apps").array();
                do {
                    int count = cursor.getInt(cursor.getColumnIndex("count"));
                    sum += count;
                    jsonStringer.object().key("app_name").value(cursor.getString(cursor.getColumnIndex("app_name")))
                            .key("app_package_name").value(cursor.getString(cursor.getColumnIndex("app_package_name")))
                            .key("count").value(count).endObject();
                }while (cursor.moveToNext());
                jsonStringer.endArray();
                jsonStringer.key("count").value(sum).key("ero_code").value(-10);
                jsonStringer.endObject();
                // The table is cleared only after the JSON is complete; a JSONException skips this
                // step and keeps the rows for the next call.
                db.delete("install_failed_table_name",null,null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(cursor);
            closeDatabase();
        }
        return jsonStringer == null?null:jsonStringer.toString();
    }



    /**
     * Writes the mutable fields back to the row with the item's URL. Name, description, save path,
     * expiration and start_time stay as add stored them, so an update does not extend the
     * expiration window. A URL with no row updates nothing.
     */
    public synchronized void update(DownloadItem item) {
        if (item == null) return;
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            db.beginTransaction();
            // 更新指定下载记录
            ContentValues cv = new ContentValues();
            cv.put("downloaded_tracker", item.getDownloadedTracker());
            cv.put("installed_tracker", item.getInstalledTracker());
            cv.put("open_tracker", item.getOpenTracker());
            cv.put("deep_link_tracker", item.getDeepLinkTracker());
            cv.put("deep_link_path", item.getDeepLink());
            cv.put("click_tracker", item.getClickTracker());
            // file_state is written only for finished or installed items, so intermediate states
            // such as downloading or pause never overwrite the stored state through this method.
            if(item.getCurrentState() == DownloadItem.STATE_INSTALLED || item.getCurrentState() == DownloadItem.STATE_FINISH)
                cv.put("file_state", item.getCurrentState());
            cv.put("e_tag", item.geteTag());
            cv.put("size", item.getCurrentFileSize());
            cv.put("net_type", item.getNetType());
            db.update("download_info", cv, "down_url = ? ", new String[]{item.getDownLoadUrl()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeDatabase();
            }
        }
    }

}
