package com.zendalia.ssp.base.core.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The ad downloads database: one row per download URL, and the failed installs by package. */
class DownloadDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ssp_download.db";
	private static final int DATABASE_VERSION = 1;

	DownloadDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS download_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " size INTEGER, desc TEXT, down_url TEXT UNIQUE, downloaded_tracker TEXT, installed_tracker TEXT,"
				+ " open_tracker TEXT, click_tracker TEXT, deep_link_tracker TEXT, deep_link_path TEXT,"
				+ " down_path TEXT, file_state INTEGER, download_expiration_time INTEGER, start_time INTEGER,"
				+ " net_type INTEGER, e_tag TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS install_failed_table_name(app_name TEXT,"
				+ " app_package_name TEXT PRIMARY KEY, count INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS download_info");
		db.execSQL("DROP TABLE IF EXISTS install_failed_table_name");
		onCreate(db);
	}
}
