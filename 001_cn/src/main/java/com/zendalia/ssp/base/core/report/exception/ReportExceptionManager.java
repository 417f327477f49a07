/*
 * Catches uncaught exceptions and turns stack traces that mention the host app's package into JSON
 * records with device and SDK fields. It stores each record in the "exception_cache" table, then
 * hands the crash on to whatever default handler was installed before. initExceptionHandler must
 * run first to capture that previous handler. The processor and task in this package later read
 * the table through getExceptionCaches, upload it, and call removeExceptionCaches after a
 * successful send. Database access goes through the shared DatabaseManager, with each method
 * opening and closing it around its own work.
 */
package com.zendalia.ssp.base.core.report.exception;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.frame.schedule.TaskManager;
import com.zendalia.ssp.base.core.report.db.DatabaseManager;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class ReportExceptionManager implements Thread.UncaughtExceptionHandler {

    final static String REPORT_EXCEPTION_LAST_TIME = "report_exception_last_time";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the processor uses it together with the time
     * stored under REPORT_EXCEPTION_LAST_TIME.
     */
    final static long REPORT_EXCEPTION_INTERVAL = 24 * 60 * 60 * 1000;

    /**
     * Preferences key read by the processor; the stored int is compared against the current
     * network type to decide whether uploading is allowed.
     */
    public static final String IS_REPORT_CRASH_LOG_SWITCH = "is_report_crash_log_switch";
    public final static String COLUMN_EXCEPTION_MSG = "exception_msg";
    private static ReportExceptionManager mInstance = null;

    private volatile TaskManager mTaskManager;
    /**
     * Last crash text saved in this process; it starts empty, so the first captured trace is never
     * treated as a repeat.
     */
    private String mCrashLog = "";
    /**
     * Default handler that was installed before this one; each path of uncaughtException forwards
     * the crash to it when it is non-null.
     */
    private Thread.UncaughtExceptionHandler mExceptionHandler;
    private DatabaseManager mDBManager;

    private ReportExceptionManager(){
        mDBManager = DatabaseManager.getInstance();
        mTaskManager  = new TaskManager();
    }

    /**
     * Builds one flat JSON object holding SDK, device and network fields plus the trace in
     * "error_info" and the capture time in milliseconds; a JSONException is only printed, and the
     * stringer's text is returned as it stands.
     */
    private String createJson(String errorInfo){
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.object().key("svr").value(Config.SDK_VERSION).key("device").value(Config.getDevice())
                    .key("cuid").value(Config.getCuid()).key("client_id").value(Config.getClientID())
                    .key("device_id").value(Config.getDeviceID()).key("app_id").value(Config.mAppId)
                    .key("ovr").value(Config.getOSVersion())
                    .key("info_ms").value(Config.getIMEI())
                    .key("os_id").value(Config.getAndroidID())
                    .key("net_type").value(""+ NetworkUtils.getNetworkType())
                    .key("sn").value(Config.SDK_NAME)
                    .key("os_level").value(Config.getOsVersionInt())
                    .key("channel_id").value(Config.SDK_CHANNEL)
                    .key("error_info").value(errorInfo)
                    .key("current_time").value(System.currentTimeMillis()).endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringer.toString();
    }

    /**
     * Lazy singleton guarded by the class lock, so concurrent first calls create only one
     * instance.
     */
    public synchronized static ReportExceptionManager getInstance() {
        if (null == mInstance) {
            mInstance = new ReportExceptionManager();
        }
        return mInstance;
    }

    /**
     * Prints the throwable and then each cause in its chain into a single buffer; this text is
     * what gets matched against the package name and compared for repeats.
     */
    private String readCrashInfo(Throwable ex) {
        StringBuilder crashInfo = new StringBuilder();
        StringWriter output = new StringWriter();
        PrintWriter printer = new PrintWriter(output);
        Throwable throwable = ex;
        do {
            throwable.printStackTrace(printer);
            throwable = throwable.getCause();
        } while (throwable != null);
        crashInfo.append(output.toString());
        FileUtils.close(printer);
        return crashInfo.toString();
    }

    /**
     * Holds both this instance's lock and the DatabaseManager class lock while inserting one row;
     * insert errors are printed, and the database is closed in finally either way.
     */
    private synchronized void saveExceptionInfo(String errorInfo){
        SQLiteDatabase db = mDBManager.openDatabase();
        synchronized (DatabaseManager.class) {
            try {
                ContentValues values = new ContentValues();
                values.put(COLUMN_EXCEPTION_MSG, errorInfo);
                db.insert("exception_cache", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                mDBManager.closeDatabase();
            }
        }
    }

    /**
     * Maps each row's _id, read as a string, to its stored JSON text; an empty table or a query
     * error yields an empty map.
     */
    synchronized Map<String,String> getExceptionCaches(){
        Map<String,String> exceptionCaches = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBManager.openDatabase();
            cursor =  db.query("exception_cache", new String[]{"_id", COLUMN_EXCEPTION_MSG}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String exceptionID = cursor.getString(0);
                    String exceptionMsg = cursor.getString(1);
                    exceptionCaches.put(exceptionID, exceptionMsg);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            FileUtils.close(cursor);
            mDBManager.closeDatabase();
        }
        return exceptionCaches;
    }

    /**
     * Must be called once at startup; it remembers the current default handler before replacing it
     * with this instance.
     */
    public void initExceptionHandler(){
        mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(ReportExceptionManager.this);
    }

    /**
     * Deletes all rows of the table, whatever their id, and runs after a successful upload.
     */
    synchronized void removeExceptionCaches(){
        try {
            SQLiteDatabase db = mDBManager.openDatabase();
            db.delete("exception_cache", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            mDBManager.closeDatabase();
        }
    }

    /**
     * Starts an upload attempt; the processor decides from network type and elapsed interval
     * whether anything is sent.
     */
    public void reportException(){
        ReportExceptionProcessor processor = new ReportExceptionProcessor();
        processor.setNetTaskManager(mTaskManager);
        processor.process();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String crashLog = readCrashInfo(ex);
            LogUtils.d("threadLog:"+crashLog);
            // Crashes whose trace never mentions the app's package are not stored, only forwarded.
            if(!crashLog.contains(Utils.getPkgName())){
                if (null != mExceptionHandler) {
                    mExceptionHandler.uncaughtException(thread,ex);
                }
                return;
            }
            // A trace identical to the last one saved in this process is skipped, for example the
            // same crash delivered twice.
            if(mCrashLog.equals(crashLog)){
                LogUtils.w("重复捕获相同LOG,中断上报");
                if (null != mExceptionHandler) {
                    mExceptionHandler.uncaughtException(thread,ex);
                }
                return;
            }
            // Set before saving, so a later crash with the same trace is skipped even if this save
            // throws.
            mCrashLog = crashLog;
            saveExceptionInfo(createJson(mCrashLog));
            if(null != mExceptionHandler){
                mExceptionHandler.uncaughtException(thread,ex);
            }
        } catch (Exception e) {
            if(null != mExceptionHandler){
                mExceptionHandler.uncaughtException(thread,ex);
            }
        }
    }
}
