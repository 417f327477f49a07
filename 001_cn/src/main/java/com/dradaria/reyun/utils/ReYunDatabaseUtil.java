package com.dradaria.reyun.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.dradaria.reyun.sdk.AuditData;
import com.dradaria.reyun.sdk.QueryData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking store: sealed event records waiting for upload, and per-day event counts for the
 * audit report.
 */
public class ReYunDatabaseUtil extends SQLiteOpenHelper {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static ReYunDatabaseUtil instance;
    private SQLiteDatabase db;

    private ReYunDatabaseUtil(Context context) {
        super(context, "reyun_events.db", null, 1);
    }

    public static synchronized ReYunDatabaseUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ReYunDatabaseUtil(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE game (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT, data BLOB, time INTEGER)");
        db.execSQL("CREATE TABLE audit (event TEXT, account_id TEXT, day INTEGER, count INTEGER,"
                + " PRIMARY KEY (event, account_id, day))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void open() {
        db = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
    }

    public synchronized void insert(String event, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        values.put("data", data);
        values.put("time", System.currentTimeMillis());
        db.insert("game", null, values);
    }

    /**
     * Drops records older than the given age in seconds.
     */
    public synchronized void deleteOlderThan(int seconds) {
        db.delete("game", "time < ?", new String[]{String.valueOf(System.currentTimeMillis() - seconds * 1000L)});
    }

    public synchronized void deleteFromGameById(String id) {
        db.delete("game", "_id = ?", new String[]{id});
    }

    public synchronized int queryDbCount() {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM game", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The oldest records, at most limit of them (all when negative): ids, the JSON array of
     * {event, data (Base64), time}, and each record's own JSON text.
     */
    public synchronized QueryData queryDataFromGameWithLimit(int limit, boolean forPush) {
        QueryData data = new QueryData();
        JSONArray array = new JSONArray();
        Cursor cursor = db.query("game", new String[]{"_id", "event", "data", "time"}, null, null,
                null, null, "_id", limit < 0 ? null : String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                JSONObject record = new JSONObject();
                record.put("event", cursor.getString(1));
                record.put("data", Base64.encodeToString(cursor.getBlob(2), Base64.NO_WRAP));
                record.put("time", cursor.getLong(3));
                data.idList.add(cursor.getString(0));
                data.dataList.add(record.toString());
                array.put(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        data.jsonStr = new StringBuilder(array.toString());
        return data;
    }

    public synchronized void insertOrUpdateAudit(String event, String accountId, long time) {
        String day = String.valueOf(time / DAY);
        String account = accountId == null ? "" : accountId;
        db.execSQL("INSERT OR IGNORE INTO audit (event, account_id, day, count) VALUES (?, ?, ?, 0)",
                new Object[]{event, account, day});
        db.execSQL("UPDATE audit SET count = count + 1 WHERE event = ? AND account_id = ? AND day = ?",
                new Object[]{event, account, day});
    }

    /**
     * The counts of the days before the given time's day.
     */
    public synchronized List<AuditData> queryAuditAll(long time) {
        List<AuditData> list = new ArrayList<AuditData>();
        Cursor cursor = db.rawQuery("SELECT event, account_id, day, count FROM audit WHERE day < ?",
                new String[]{String.valueOf(time / DAY)});
        try {
            while (cursor.moveToNext()) {
                AuditData data = new AuditData();
                data.map.put("event", cursor.getString(0));
                data.map.put("day", cursor.getLong(2) * DAY);
                data.map.put("count", cursor.getInt(3));
                data.mAccountId = cursor.getString(1);
                list.add(data);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void washOldData(long time) {
        db.delete("audit", "day < ?", new String[]{String.valueOf(time / DAY)});
    }
}
