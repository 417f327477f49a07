package com.dradaria.analytics.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.dradaria.analytics.upload.QueryData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored analytics events, kept encrypted until they are uploaded.
 */
public class EventDatabase extends SQLiteOpenHelper {
    private static EventDatabase instance;
    private SQLiteDatabase database;

    private EventDatabase(Context context) {
        super(context, "analytics_events.db", null, 1);
    }

    public static synchronized EventDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new EventDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, data BLOB, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void open() {
        database = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
    }

    public synchronized void insert(String action, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("data", data);
        values.put("time", System.currentTimeMillis());
        database.insert("events", null, values);
    }

    public synchronized void delete(String id) {
        database.delete("events", "_id = ?", new String[]{id});
    }

    public synchronized int count() {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM events", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void clear() {
        database.delete("events", null, null);
    }

    /**
     * The oldest events first, at most limit of them (all when limit is negative).
     */
    public synchronized QueryData query(int limit) {
        QueryData data = new QueryData();
        Cursor cursor = database.query("events", new String[]{"_id", "action", "data", "time"},
                null, null, null, null, "_id", limit < 0 ? null : String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                JSONObject event = new JSONObject();
                event.put("action", cursor.getString(1));
                event.put("data", Base64.encodeToString(cursor.getBlob(2), Base64.NO_WRAP));
                event.put("time", cursor.getLong(3));
                data.ids.add(cursor.getString(0));
                data.jsonData.put(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return data;
    }
}
