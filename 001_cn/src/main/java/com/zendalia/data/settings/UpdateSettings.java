/*
 * Loads update settings from the private hj_datasdk_settings preferences once, in the constructor
 * of a single shared instance built from the application context. Only the update interval can be
 * changed, and setUpdateFreqHours writes it straight back to the same preferences.
 */
package com.zendalia.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateSettings {

	private static UpdateSettings instance;

	private long expireMillis = 2 * 24 * 3600 * 1000; // 默认48小时
	private float probability = 0.5f;
	private boolean apiUsed = false;
	private SharedPreferences prefs = null;
	private Context context = null;

	private UpdateSettings(Context context) {
		this.context = context.getApplicationContext();
		loadSettings();
	}

	public static UpdateSettings getInstance(Context context) {
		if (instance == null) {
			synchronized (UpdateSettings.class) {
				if (instance == null) {
					instance = new UpdateSettings(context);
				}
			}
		}
		return instance;
	}

	private void loadSettings() {
		prefs = context.getSharedPreferences("hj_datasdk_settings",
				android.content.Context.MODE_PRIVATE);

		probability = prefs.getFloat("hj_newdata_update_probability",
				0.5f); // 默认0.5的概率
		// The default of 2 days is 172,800,000 ms, which still fits in int before being widened to
		// long.
		expireMillis = prefs.getLong("hj_newdata_update_freq", 2 * 24
				* 3600 * 1000);
		apiUsed = prefs.getBoolean("hj_newdata_update_api_is_used",
				false);
	}

	/**
	 * 设置新数据更新的时间间隔
	 * 
	 * @param hrs 小时数
	 */
	public void setUpdateFreqHours(int hrs) {
		// The 60L forces long arithmetic, so 48 hours gives 172,800,000 ms and large hour counts
		// do not overflow int.
		expireMillis = hrs * 60L * 60 * 1000;
		prefs = context.getSharedPreferences("hj_datasdk_settings",
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("hj_newdata_update_freq", expireMillis);
		editor.commit();
	}

}
