package com.zendalia.ssp.base.core.report.db;

import android.database.sqlite.SQLiteDatabase;

import com.zendalia.ssp.base.utils.Utils;

/**
 * One shared connection to the SDK's report database: openDatabase and closeDatabase are
 * counted, and the last close closes it.
 */
public class DatabaseManager {
	private static DatabaseManager sInstance;
	private final AdSQLHelper mHelper;
	private int mOpenCount;
	private SQLiteDatabase mDatabase;

	private DatabaseManager() {
		mHelper = new AdSQLHelper(Utils.getContext());
	}

	public static synchronized DatabaseManager getInstance() {
		if (sInstance == null) {
			sInstance = new DatabaseManager();
		}
		return sInstance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCount++ == 0) {
			mDatabase = mHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		if (mOpenCount > 0 && --mOpenCount == 0) {
			mDatabase.close();
		}
	}
}
