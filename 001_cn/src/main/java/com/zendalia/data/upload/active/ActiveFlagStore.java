/*
 * Stores a one-way activation flag in the hj_datasdk_settings preferences, the same file
 * UpdateSettings uses. As an UploadSwitch it reports enabled until markActive has committed true,
 * and no method here clears the flag again.
 */
package com.zendalia.data.upload.active;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalia.net.UploadSwitch;

/**
 * 记录SDK是否已经激活过。
 * 
 */
public class ActiveFlagStore implements UploadSwitch {
	private SharedPreferences prefs = null;
	private Context context = null;

	public ActiveFlagStore(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("hj_datasdk_settings", android.content.Context.MODE_PRIVATE);
	}

	private boolean isActive() {
		return prefs.getBoolean("hj_data_active", false);
	}

	public void markActive() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("hj_data_active", true);
		editor.commit();
	}

	// 当前SDK从来没有激活过时返回true
	@Override
	public boolean isEnabled() {
		return !isActive();
	}

	
}
