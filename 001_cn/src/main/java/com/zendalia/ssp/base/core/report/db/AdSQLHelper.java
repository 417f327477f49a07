/*
 * Defines the SQLite schema for ad reporting: a trackers table holding a URL and last request
 * time, and error_cache and exception_cache tables each holding one message text column. onCreate
 * creates all three tables, and onUpgrade drops and recreates them, so any version change discards
 * their rows.
 */
package com.zendalia.ssp.base.core.report.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 类描述：数据库操作类，定义创建或升级数据表
 */
public class AdSQLHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "nubia_ad.db";

    /**
     * Raising this value makes the platform call onUpgrade on existing installs, which empties all
     * three tables.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * trackers表，保存链接及上次请求时间
     */
    private static final String CREATE_TRACKERS_TABLE = "CREATE TABLE IF NOT"
        + " EXISTS trackers( _id INTEGER PRIMARY KEY" + " AUTOINCREMENT," +
        " url TEXT NOT NULL , last_request_time TEXT" +
        " NOT NULL );";


    /**
     * ERROR_CACHE表，保存上报错误信息
     */
    private static final String CREATE_ERO_CACHE_TABLE = "CREATE TABLE IF NOT"
        + " EXISTS error_cache( _id INTEGER PRIMARY KEY" + " AUTOINCREMENT," +
        " error_msg TEXT NOT NULL);";
    public static final String ERROR_TABLE = "error_cache";


    /**
     * EXCEPTION_CACHE表，保存上报异常信息
     */
    private static final String CREATE_EXCEPTION_CACHE_TABLE = "CREATE TABLE IF" + " NOT EXISTS" +
        " exception_cache( _id INTEGER PRIMARY KEY" + " AUTOINCREMENT," +
        " exception_msg TEXT NOT NULL);";
    public static final String EXCEPTION_TABLE = "exception_cache";

    /**
     * Package-private, so helpers are only built inside this package; the name and version passed
     * here fix which file is opened.
     */
    AdSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表
        db.execSQL(CREATE_TRACKERS_TABLE);
        db.execSQL(CREATE_ERO_CACHE_TABLE);
        db.execSQL(CREATE_EXCEPTION_CACHE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped rather than migrated, so cached trackers, errors and exceptions are
        // lost whenever the version changes.
        db.execSQL("DROP TABLE IF EXISTS trackers");
        db.execSQL("DROP TABLE IF EXISTS error_cache");
        db.execSQL("DROP TABLE IF EXISTS exception_cache");

        db.execSQL(CREATE_TRACKERS_TABLE);
        db.execSQL(CREATE_ERO_CACHE_TABLE);
        db.execSQL(CREATE_EXCEPTION_CACHE_TABLE);
    }

}
