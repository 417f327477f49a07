/*
 * Stores two calendar flags in one private SharedPreferences file. "had_refreshCalendarXMLfile" is
 * read back by isRefreshed and defaults to false when never set. "dataChangedFlag" is only written
 * here. Both setters use commit, so the value is saved synchronously before they return.
 */
package cn.dradaria.fitapp.calendar;

import android.content.Context;
import android.content.SharedPreferences;

public class CalendarPrefs {
	public static void setRefreshed(Context context,boolean value) {
		SharedPreferences settings = context.getSharedPreferences("had_refreshCalendarXMLfileTagName",0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("had_refreshCalendarXMLfile",value);
		editor.commit();
	}

	public static boolean isRefreshed(Context context) {
		SharedPreferences settings = context.getSharedPreferences("had_refreshCalendarXMLfileTagName",0);
		return settings.getBoolean("had_refreshCalendarXMLfile", false);
	}

	public static void setDataChanged(Context context,boolean value) {
		SharedPreferences settings = context.getSharedPreferences("had_refreshCalendarXMLfileTagName",0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("dataChangedFlag",value);
		editor.commit();
	}

}
