/*
 * Loads dial records from a database cursor: each loadFromCursor replaces the list with
 * ParseUtil.parseEventCursor's result, and getRecords returns null before any load.
 */
package cn.dradaria.thememanager.model.data;

import android.database.Cursor;

import java.util.ArrayList;

import cn.dradaria.thememanager.util.ParseUtil;

public class DialRecordListBean implements CursorLoadable {

	private ArrayList<DialRecordBean> records;
	
	public DialRecordListBean() {
		
	}
	
	public ArrayList<DialRecordBean> getRecords() {
		return records;
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		records = ParseUtil.parseEventCursor(cursor);
	}
}
