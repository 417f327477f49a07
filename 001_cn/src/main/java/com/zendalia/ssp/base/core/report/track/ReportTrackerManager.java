/*
 * Keeps tracking URLs whose delivery failed in a SQLite table, each stamped with its insert time,
 * and resends them later. Callers send fresh URL sets through one of the reportTrack overloads,
 * and each overload builds a ReportTrackerProcessor. When a send fails, the processor calls
 * addTracker to store that URL. When a non-history batch finishes, the processor calls
 * reportTrackerCache, which drains every stored URL newer than one day and sends them as a history
 * batch. Finishing a history batch does not trigger another drain. All database access here locks
 * on DatabaseManager.class.
 */
package com.zendalia.ssp.base.core.report.track;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.frame.listeners.TrackerTaskListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.report.db.DatabaseManager;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 管理监播请求
 */
public class ReportTrackerManager {
    public static final String TABLE = "trackers";
    public static final String COLUMN_TRACK_URL = "url";
    public static final String COLUMN_TRACK_TIME = "last_request_time";
    private static ReportTrackerManager mInstance = null;
    private DatabaseManager dManager = null;
    // 缓存过期时间为1天
    public static long EXPIRATION_TIME = 1 * 24 * 60 * 60 * 1000;

    /**
     * Both the synchronized method and the inner block lock ReportTrackerManager.class, so only
     * one instance is created.
     */
    public static synchronized ReportTrackerManager getInstance() {
        synchronized (ReportTrackerManager.class) {
            if (mInstance == null) {
                mInstance = new ReportTrackerManager();
            }
        }
        return mInstance;
    }

    private ReportTrackerManager() {
        dManager = DatabaseManager.getInstance();
    }

    /**
     * 获取缓存中的监播地址,并清空缓存
     */
    private Set<String> getTrackerCaches() {
        Cursor mCursor = null;
        Set<String> hashSet = new HashSet<String>();
        SQLiteDatabase db = null;
        // Cutoff timestamp: with now = 100,000,000 ms the query keeps rows whose time is at least
        // 13,600,000.
        long expirationTime = System.currentTimeMillis() - EXPIRATION_TIME;
        // Holding the same lock as addTracker stops an insert from landing between the read and
        // the delete below, where it would be wiped without being sent.
        synchronized (DatabaseManager.class) {
            try {
                db = dManager.openDatabase();
                mCursor = db.query(TABLE, new String[] {
                                "_id", COLUMN_TRACK_URL
                        }, COLUMN_TRACK_TIME + " >= ?",
                        new String[] {
                            expirationTime + ""
                        }, null, null, COLUMN_TRACK_TIME);

                if (mCursor.moveToFirst()) {
                    do {
                        String url = mCursor.getString(mCursor.getColumnIndex(COLUMN_TRACK_URL));
                        // The set drops duplicate URLs, so a URL stored several times is sent
                        // once.
                        hashSet.add(url);
                    } while (mCursor.moveToNext());
                }
                // Clears the whole table after reading it, expired rows included; URLs that fail
                // again are stored anew by the processor's error path.
                db.delete(TABLE, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.close(mCursor);
                dManager.closeDatabase();
            }
        }
        return hashSet;

    }

    /**
     * 将url增加到缓存,并记录入库时间
     */
    void addTracker(String url) {
        SQLiteDatabase db = null;
        synchronized (DatabaseManager.class) {
            try {
                // Empty or null URLs are rejected before the database is opened; db stays null, so
                // the finally block skips closeDatabase.
                if (TextUtils.isEmpty(url)) {
                    LogUtils.w("监播为空");
                    return;
                }
                db = dManager.openDatabase();
                db.beginTransaction();
                LogUtils.d("track  : " + url);
                ContentValues values = new ContentValues();
                values.put(COLUMN_TRACK_URL, url);
                // The insert time drives the one-day expiry check in getTrackerCaches.
                values.put(COLUMN_TRACK_TIME, System.currentTimeMillis());
                db.insert(TABLE, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        // If setTransactionSuccessful was not reached, ending the transaction
                        // rolls the insert back. Errors while ending are ignored so that
                        // closeDatabase still runs.
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                    } catch (Exception e) {
                    }
                    dManager.closeDatabase();
                }
            }
        }

    }

    /**
     * 立即发送监播地址
     * 
     * @param pageType 上报类型
     */
    public void reportTrack(Set<String> urls, String pageType) {
        // An empty set returns early without any request.
        if (urls.isEmpty()) {
            LogUtils.w("没有错误监播历史");
            return;
        }
        LogUtils.e("reportTrack");
        // A pageType of "adhub" makes the task send the device's browser User-Agent. With no
        // listener and isReportHistory false, the cache drain runs when this batch ends.
        ReportTrackerProcessor reportTrackerProcessor = new ReportTrackerProcessor(urls, null, false,
                "adhub".equals(pageType));
        reportTrackerProcessor.process();

    }

    /**
     * 立即发送监播地址
     */
    public void reportTrack(Set<String> urls, AbsNetTask.ReqType reqType, byte[] entity) {
        if (urls.isEmpty()) {
            LogUtils.w("没有错误监播历史");
            return;
        }
        ReportTrackerProcessor reportTrackerProcessor = new ReportTrackerProcessor(urls, null,
                false);
        if (reqType != null)
            reportTrackerProcessor.setReqType(reqType);
        if (entity != null)
            reportTrackerProcessor.setEntity(entity);
        // Gzip is switched off explicitly here. reqType and entity are applied only when non-null;
        // otherwise the task keeps GET and an empty body.
        reportTrackerProcessor.setIsGzip(false);
        reportTrackerProcessor.process();
    }

    /**
     * 监播地址发送
     * 
     * @param pageType 为"adhub"时采用安卓手机的User-Agent
     */
    public void reportTrack(int position, TrackerTaskListener listener, Set<String> urls, String pageType) {
        // Only position 0 passes the listener on; other positions go through the listener-less
        // overload, which also returns early on an empty set.
        if (position == 0) {
            ReportTrackerProcessor reportTrackerProcessor = new ReportTrackerProcessor(urls, listener, false,
                    "adhub".equals(pageType));
            reportTrackerProcessor.process();
        } else {
            reportTrack(urls, pageType);
        }

    }

    /**
     * 统一上报之前没上报成功的监播地址
     */
    synchronized void reportTrackerCache() {
        // The drained set is sent with isReportHistory true, so its completion does not call this
        // method again. An empty set yields a task whose loop sends nothing.
        Set<String> hashSet = getTrackerCaches();

        ReportTrackerProcessor reportTrackerProcessor = new ReportTrackerProcessor(hashSet, null, true);
        reportTrackerProcessor.process();
    }

}
