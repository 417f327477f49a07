/*
 * Builds ad error reports as JSON and sends each one through ReportErrorProcessor. When a send
 * fails, the processor stores the payload in the error_cache table via addEroHistory, and
 * reportHisEros later drains that table and resends every row, gated by a 30-minute interval key.
 * A successful reply goes to saveEroSwitch, which saves to shared preferences a global on/off
 * switch and a list of message substrings to suppress; the constructor reloads both.
 * reportInstallFailedErrors sends install-failure data from the download database on its own
 * 24-hour interval key.
 */
package com.zendalia.ssp.base.core.report.error;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.download.database.DownloadDBManager;
import com.zendalia.ssp.base.core.report.db.AdSQLHelper;
import com.zendalia.ssp.base.core.report.db.DatabaseManager;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ReportErrorManager {

    private static ReportErrorManager mInstance;

    private final static String ERROR_MSG_DATA = "error_msg_data";

    private final static String ERROR_MSG_SWITCH = "error_msg_switch";

    public static final String COLUMN_ERROR_MSG = "error_msg";

    /**
     * Message substrings that block a report: serializeJson drops any error whose message contains
     * one, and setEroMsgSwitch replaces the whole set.
     */
    private volatile Set<String> mEroMsgFilterList = new HashSet<String>();

    /** 是否上报错误，如果关闭了上报，那么就不会保存出错的信息, 默认开启状态 */
    static boolean sErrorSwitch = true;

    // 错误上报的间隔上报间隔为30分钟
    private static final long POST_ERO_VAL = 1000 * 60 * 30;

    /**
     * Preference key holding the time of the last batch resend of cached errors.
     */
    private static final String LAST_POST_ERO = "lastPostEro";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
     */
    private static final long INSTALL_FAILED_POST_ERO_VAL = 1000 * 60 * 60 * 24;

    private static final String REPORT_INSTALL_FAILED_LAST_TIME = "report_install_failed_last_time";

    private DatabaseManager mDBManager;

    public static synchronized ReportErrorManager getInstance() {
        if (mInstance == null) {
            mInstance = new ReportErrorManager();
        }
        return mInstance;
    }

    private ReportErrorManager() {
        // Defaults to on when no switch has been saved yet.
        sErrorSwitch=Utils.getSp().getBoolean(ERROR_MSG_SWITCH, true);
        mDBManager = DatabaseManager.getInstance();
        try {
            String data = Utils.getSp().getString(ERROR_MSG_DATA, "");
            // An empty string means no filter list was ever saved, so the filter set stays empty.
            if (TextUtils.isEmpty(data))
                return;
            JSONArray arr = new JSONArray(data);
            setEroMsgSwitch(arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportError(ErrorInfo errorInfo, int errorCode, String msg) {
        LogUtils.d("reportError error_msg:" + msg);
        if (errorInfo == null) {
            LogUtils.w("errorInfo == null");
            errorInfo = new ErrorInfo();
        }
        if (!canReportEro(errorCode))
            return;

        // These writes change the caller's object, or the fresh one made above when null was
        // passed.
        errorInfo.error_code = errorCode;
        errorInfo.error_msg = msg;

        String json = serializeJson(errorInfo);
        // Empty here means serializeJson matched a filter substring and returned null.
        if(TextUtils.isEmpty(json)){
            LogUtils.d("Json为空，没有错误信息上报，任务中断");
            return;
        }

        new ReportErrorProcessor(json).process();
    }

    private boolean canReportEro(int errorCode) {

        // Accepts codes from -1279 up to 0; for example 0 and -1279 pass, while 1 and -1280 are
        // dropped without sending.
        return errorCode <= 0 && errorCode > -1280;
    }

    /**
     * 向服务器上报间隔中积累下来的错误信息<br>
     * 注意：<br>
     * 1、判断是否有错误信息上报时间间隔<br>
     * 2、取出缓存的错误信息，依次上报<br>
     */
    public synchronized void reportHisEros() {
        // With no network, nothing is read and no timestamp is written, so the cache waits for the
        // next call.
        if (NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE)
            return;

        /** 取错误上报间隔 */
        boolean isIntervalTime = Utils.checkIntervalTime(LAST_POST_ERO, POST_ERO_VAL, 0);
        if (!isIntervalTime) {
            LogUtils.i("距离上次发送错误缓存的时间不足30分钟");
            return;
        }

        // getEroCaches deletes the rows as it reads them; entries that fail again are written back
        // by the processor's failure callbacks.
        Set<String> set = getInstance().getEroCaches();
        if (set == null || set.isEmpty()) {
            LogUtils.i("没有错误缓存！");
            return;
        }
        // 更新时间
        Utils.getSp().edit().putLong(LAST_POST_ERO, System.currentTimeMillis()).commit();

        // Each cached payload goes out as its own request.
        for (String ero : set) {
            ReportErrorProcessor processor = new ReportErrorProcessor(ero);
            processor.process();
        }
    }

    /**
     * 上报应用安装失败信息
     */
    public synchronized void reportInstallFailedErrors() {
        if (NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE)
            return;
        /** 取错误上报间隔 */
        boolean isIntervalTime = Utils.checkIntervalTime(REPORT_INSTALL_FAILED_LAST_TIME, INSTALL_FAILED_POST_ERO_VAL, 0);
        if (!isIntervalTime) {
            LogUtils.i("距离上次发送不足24小时");
            return;
        }
        String json = DownloadDBManager.getInstance(Utils.getContext()) .getInstallFailedInfo();
        if(TextUtils.isEmpty(json)){
                LogUtils.d("没有安装错误信息上报,任务中断");
            return;
        }
        // The timestamp is written right after process is called, whatever the outcome; a failed
        // send lands in error_cache and is retried through the 30-minute path instead.
        new ReportErrorProcessor(json).process();
        // 更新时间
        Utils.getSp().edit().putLong(REPORT_INSTALL_FAILED_LAST_TIME, System.currentTimeMillis()).commit();

    }

    /**
     * 向数据库表error_cache中插入错误信息
     */
    void addEroHistory(String json) {
        // The database is opened before the class lock is taken; the insert and close run under
        // the same DatabaseManager lock.
        SQLiteDatabase db = mDBManager.openDatabase();
        synchronized (DatabaseManager.class) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_ERROR_MSG, json);
                db.insert(AdSQLHelper.ERROR_TABLE, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDBManager.closeDatabase();
            }
        }
    }

    /**
     * The result is a HashSet, so identical cached JSON strings are sent only once, even though
     * the delete removes every copy.
     */
    private synchronized Set<String> getEroCaches() {
        Set<String> set = new HashSet<String>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBManager.openDatabase();
            cursor = db.query(AdSQLHelper.ERROR_TABLE, new String[]{"_id", COLUMN_ERROR_MSG}, null, null, null,
                null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    set.add(cursor.getString(cursor.getColumnIndex(COLUMN_ERROR_MSG)));
                    cursor.moveToNext();
                }
            }
            // 删除所有的
            db.delete(AdSQLHelper.ERROR_TABLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(cursor);
            mDBManager.closeDatabase();
        }
        return set;
    }

    private String serializeJson(ErrorInfo errorInfo) {
        for (String msg : mEroMsgFilterList) {
            if (errorInfo.error_msg.contains(msg)) {
                LogUtils.w("不发送本次错误信息 信息如下:");
                LogUtils.w("错误码：" + errorInfo.error_code);
                LogUtils.w("错误信息：" + errorInfo.error_msg);
                return null;
            }
        }

        // Builds a single JSON object from the error fields, plus the current time and the network
        // type.
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.object().key("response_id").value(errorInfo.request_id).key("create_time")
                    .value(LogUtils.formatDate(System.currentTimeMillis())).key("request_time")
                    .value(errorInfo.requestTime).key("return_time").value(errorInfo.returnTime).key("connect_type")
                    .value(NetworkUtils.getNetworkType()).key("appId").value(errorInfo.app_id).key("ad_slot_id")
                    .value(errorInfo.ad_slot_id).key("ad_type").value(errorInfo.adType).key("ero_code")
                    .value(errorInfo.error_code).key("ero_msg").value(errorInfo.error_msg).endObject();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON failure the exception text is returned instead of null, so it passes the
            // empty check and is sent as the payload.
            return e.toString();
        }
        return stringer.toString();
    }

    private void setEroMsgSwitch(JSONArray arr) {
        // Clearing first lets a new server list fully replace the old one; a null or empty array
        // leaves no filters. If getString fails partway, the entries added so far remain.
        mEroMsgFilterList.clear();
        if (arr != null) {
            if (arr.length() <= 0)
                return;
            try {
                for (int i = 0; i < arr.length(); i++) {
                    mEroMsgFilterList.add(arr.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存错误信息开关
     */
    private void setErrorSwitch(boolean isErrorSwitch) {
        // Preferences are written only when the value actually changes.
        if (sErrorSwitch == isErrorSwitch)
            return;
        sErrorSwitch = isErrorSwitch;
        Utils.getSp().edit().putBoolean(ERROR_MSG_SWITCH,
            isErrorSwitch).commit();
    }

    /**
     * 保存上报错误开关信息
     */
    void saveEroSwitch(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Only the string "1" turns reporting on; any other value turns it off. A missing key
            // throws, and the catch leaves the switch and filters unchanged.
            boolean isSwitch ="1".equals(object.getString("swich"));
            setErrorSwitch(isSwitch);

            // The switch has already been applied at this point, so a missing array keeps the new
            // switch but leaves the old filters and saved data in place.
            JSONArray emgSwichArray = object.getJSONArray("emgSwich");
            Utils.getSp().edit().putString(ERROR_MSG_DATA, emgSwichArray.toString()).commit();
            setEroMsgSwitch(emgSwichArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
