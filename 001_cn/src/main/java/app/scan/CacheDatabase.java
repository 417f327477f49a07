/*
 * Wraps one SQLite table, zeus_cache, of per-file cache rows. ResultCache keys each row by an MD5
 * of the file path and uses data0 for the modification-time tag, data1 for a serialized FileRecord
 * and data3 for a serialized ScanResult.
 */
package app.scan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class CacheDatabase {
	private DatabaseHelper helper = null;
	public CacheDatabase(Context context){
		this.helper = new DatabaseHelper(context);
	}
	
	public static class DatabaseHelper extends SQLiteOpenHelper{

		public DatabaseHelper(Context context) {
			super(context, "zeus.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sqlZeus = "create table zeus_cache("
					+ "key text not null primary key, "
					+ "data0 text not null, "
					+ "data1 blob, "
					+ "data3 blob);";
			db.execSQL(sqlZeus);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any schema version change drops the table, so all cached records and results are
			// discarded rather than migrated.
			db.execSQL("drop table if exists zeus_cache");
			onCreate(db);
		}
		
	}
	
	/**
	 * SQLite errors are swallowed and reported as zero rows updated.
	 */
	public int update(ContentValues values, String whereClause, String[] whereArgs){
		try {
			final SQLiteDatabase db = this.helper.getWritableDatabase();
			return db.update("zeus_cache", values, whereClause, whereArgs);
		} catch (SQLiteException e) {
		}
		return 0;
	}

	/**
	 * Unlike update and insert, query does not catch SQLiteException, so failures while opening
	 * the database or querying reach the caller.
	 */
	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder){
		SQLiteQueryBuilder db = new SQLiteQueryBuilder();
		db.setTables("zeus_cache");
		return db.query(this.helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * A missing key throws IllegalArgumentException, which the catch does not cover; a row that
	 * SQLite rejects returns false.
	 */
	public boolean insert(ContentValues values){
		try {
			if(!values.containsKey("key")) {
				throw new IllegalArgumentException("primary key is null");
			}
			final SQLiteDatabase db = this.helper.getWritableDatabase();
			return db.insert("zeus_cache", null, values)!=-1;
		} catch (SQLiteException e) {
		}
		return false;
	}
}
