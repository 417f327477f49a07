/*
 * Keeps a per-article like count in the approvalcnt table, read and written through one
 * process-wide instance whose instance methods are all synchronized on it. Each data method trims
 * the id, gets the connection from getDatabase, and closes it in finally. Because of that close,
 * getDatabase finds the cached handle closed and opens a fresh writable one on the next call.
 * isApproved is derived from getApprovalCount, where a missing row and a zero count look the same.
 */
package com.zendalia.data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * 
 * 表的说明：
 * database -> "hjapprovalcnt.db", table -> "approvalcnt"
 * 
 * 字段的说明: _id 主键 approvalid 文章ID approvalcnt 点赞数
 */
public class ApprovalCountStore extends DatabaseAccessor{

	private SQLiteDatabase database = null;
	private static ApprovalCountStore instance;
	public enum ApprovalColumn {
		_id, approvalid, approvalcnt
	};

	private ApprovalCountStore(Context context, SQLiteOpenHelper helper) {
		super(context, helper);
	}

	/**
	 * Double-checked creation: the first caller's context builds the helper, and contexts passed
	 * later are ignored.
	 */
	public static ApprovalCountStore getInstance(Context context) {
		if (instance == null) {
			synchronized (ApprovalCountStore.class) {
				if (instance == null) {
					SQLiteOpenHelper helper = new ApprovalCountOpenHelper(
							context);
					instance = new ApprovalCountStore(context, helper);
				}
			}
		}
		return instance;
	}

	/**
	 * @Description: 根据 文章id 查询 点赞数
	 * @param approvalid 文章ID
	 * @return 文章id对应点赞数
	 */
	public synchronized int getApprovalCount(String approvalid) {
		// A null id throws NullPointerException here, before the try, since trim is called on it;
		// a blank id returns 0 without touching the database.
		if (TextUtils.isEmpty(approvalid.trim())) {
			return 0;
		}
		SQLiteDatabase database = null;
		Cursor mcursor = null;
		int approvalCount = 0;
		try {
			database = getDatabase();
			if (database != null && database.isOpen()) {
				mcursor = database.rawQuery(
						"select approvalcnt from approvalcnt where "
								+ ApprovalColumn.approvalid.name() + " = ?",
						new String[] { approvalid });
				// Only the first matching row is read; if several rows share the id, which one is
				// returned depends on SQLite's row order.
				if (mcursor != null && mcursor.moveToNext()) {
					approvalCount = mcursor.getInt(mcursor
							.getColumnIndex(ApprovalColumn.approvalcnt.name()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
			if (mcursor != null) {
				mcursor.close();
			}
		}
		return approvalCount;
	}

	public synchronized SQLiteDatabase getDatabase() {
		try {
			if (database == null || !database.isOpen()) {
				database = helper.getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return database;
	}

	/**
	 * @Description: 根据 文章ID 插入 点赞数
	 * @param approvalid 文章ID
	 * @param approvalcnt 点赞数
	 */
	public synchronized void insertCount(String approvalid, int approvalcnt) {
		// A zero count is never stored, which keeps isApproved's rule that zero means not liked.
		if (TextUtils.isEmpty(approvalid.trim()) || approvalcnt == 0) {
			return;
		}
		SQLiteDatabase database = null;
		try {
			database = getDatabase();
			ContentValues cv = new ContentValues();
			cv.put(ApprovalColumn.approvalid.name(), approvalid);
			cv.put(ApprovalColumn.approvalcnt.name(), approvalcnt);
			if (database != null && database.isOpen()) {
				// No lookup precedes the insert, so a second call for the same id adds another row
				// rather than replacing the first.
				database.insert("approvalcnt", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * @Description:根据 文章ID 更新 点赞数据
	 * @param approvalid 文章ID
	 * @param approvalcnt 点赞数据
	 */
	public synchronized void updateCount(String approvalid, int approvalcnt) {
		if(TextUtils.isEmpty(approvalid.trim())||approvalcnt==0){
			return;
		}
		SQLiteDatabase database=null;
		try {
			database=getDatabase();
			ContentValues cv=new ContentValues();
			cv.put(ApprovalColumn.approvalcnt.name(), approvalcnt);
			if(database !=null&&database.isOpen()){
				// Updates every row with that id and does nothing if none exists; exceptions from
				// this block are swallowed without logging.
				database.update("approvalcnt", cv, ApprovalColumn.approvalid.name()+" =?", new String[]{approvalid});
			}
		} catch (Exception e) {
			// 更新失败时忽略
		} finally{
			if(database!=null){
				database.close();
			}
		}
	}

	/**
	 * 判断 文章ID 的文章 是否已经点赞
	 * @param approvalid
	 * @return true(点过赞), false(未点赞)
	 */
	public synchronized boolean isApproved(String approvalid) {

		if (TextUtils.isEmpty(approvalid.trim())) {
			return false;
		}

		boolean isapprov = false;

		if (getApprovalCount(approvalid) != 0) {
			isapprov = true;
		}

		return isapprov;
	}

}
