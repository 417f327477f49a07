package com.zendalia.data.applist;

import android.content.Context;
import android.content.SharedPreferences;

/** Whether, and how often (hours), the installed-app list may be uploaded; set by the server. */
public class InstalledAppUploadSettings {
	private final SharedPreferences prefs;

	public InstalledAppUploadSettings(Context context) {
		prefs = context.getSharedPreferences("hj_datasdk_settings", Context.MODE_PRIVATE);
	}

	public void setUploadSwitch(int on) {
		prefs.edit().putInt("hj_applist_upload_switch", on).commit();
	}

	public void setUploadFrequency(int hours) {
		prefs.edit().putInt("hj_applist_upload_frequency", hours).commit();
	}
}
