/*
 * Creates the SQLite file named by dbName at schema version 1 and builds its single approvalcnt
 * table from the ApprovalCountStore.ApprovalColumn enum names, so renaming an enum constant
 * renames a column.
 */
package com.zendalia.data.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ApprovalCountOpenHelper extends SQLiteOpenHelper {

	public static String dbName = "hjapprovalcnt.db";	//数据库名
	private static String TAG = "HjApprovalcntDatabaseHelper";
	private static int version = 1;		//数据库版本号

	public ApprovalCountOpenHelper(Context context) {
		super(context, dbName, null, version);
	}

	private String buildCreateTableSql() {
		String sql = "CREATE TABLE IF NOT EXISTS approvalcnt( "
				+ ApprovalCountStore.ApprovalColumn._id.name() + " INTEGER PRIMARY KEY,"
				+ ApprovalCountStore.ApprovalColumn.approvalid.name() + " TEXT,"
				+ ApprovalCountStore.ApprovalColumn.approvalcnt.name() + " INTEGER Not NULL )";
		return sql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(buildCreateTableSql());
	}

	/**
	 * Version stays 1 and this body is empty, so any schema change reaches only freshly created
	 * databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
