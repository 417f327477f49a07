/*
 * Keeps a running failure count in the default shared preferences. recordFailure adds one per
 * call, and takeFailCount returns the total and resets it to 0. For example, three failures
 * followed by a take return 3 and leave 0 stored.
 */
package com.zendalia.data.failcount;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FailTimeCache {
	private static String failTimeKey = "fail_time";
	private Context context;
	public FailTimeCache(Context context) {
		this.context = context;
	}
	/**记录一次失败*/
	public void recordFailure(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int failTime = preferences.getInt(failTimeKey, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(failTimeKey, ++failTime);
		editor.commit();
	}
	/**取记录并清除*/
	public int takeFailCount(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int failTime = preferences.getInt(failTimeKey, 0);
		preferences.edit().putInt(failTimeKey, 0).commit();
		return failTime;
	}
}
