package com.zendalia.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The app's distribution channel, from its manifest meta-data "channel_id" ("" when absent). */
public class StringEncryptor {
	private static StringEncryptor sInstance;
	private final Context context;

	private StringEncryptor(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized StringEncryptor getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new StringEncryptor(context);
		}
		return sInstance;
	}

	public String getChannelId() {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object channel = info.metaData == null ? null : info.metaData.get("channel_id");
			return channel == null ? "" : channel.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
