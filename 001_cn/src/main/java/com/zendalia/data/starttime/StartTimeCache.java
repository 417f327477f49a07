/*
 * Tracks the day of year on which the activity report last succeeded. The value is loaded once
 * from the settings file, and markSentToday updates memory and storage together.
 */
package com.zendalia.data.starttime;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalia.device.HttpUtils;
import com.zendalia.device.TagLogger;

import java.util.Calendar;

public class StartTimeCache {

	private final static TagLogger logger = TagLogger.forTag("HjStartTimeCacheControllor");
	private final static String appStartTimeKey = HttpUtils.md5Hex("hj_datasdk_appstarttime".getBytes(),false);

	private SharedPreferences preferences = null;
	private Context context = null;
	
	/**
	 * -1 never equals a day of year (1 to 366), so a fresh install reports on its first run.
	 */
	private int lastSendDay = -1;

	public StartTimeCache(Context context) {
		this.context = context.getApplicationContext();
		preferences = this.context.getSharedPreferences("hj_datasdk_settings", Context.MODE_PRIVATE);
		lastSendDay = preferences.getInt("hj_data_day_send_time", -1);
	}

	public boolean needsSendToday(){
		// Only the day of year is compared, not the year.
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != lastSendDay;
	}
	
	public void markSentToday(){
		lastSendDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("hj_data_day_send_time", lastSendDay);
		editor.commit();
	}
}
