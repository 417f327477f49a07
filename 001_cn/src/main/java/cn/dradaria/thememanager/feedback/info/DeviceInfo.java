/*
 * Builds a JSON object describing the device and this app at construction time: device model, OS
 * release, package name, app version name and the secure Android ID, each under a top-level key.
 * loadAppInfo first copies the app values into static AppInfo fields. putValue then writes each
 * value at a key path, creating nested objects as needed. Subclasses add their own fields through
 * putValue before serialising.
 */
package cn.dradaria.thememanager.feedback.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	protected JSONObject json = new JSONObject();

	public DeviceInfo(Context context) {
		try {
			// Must run first, because it fills the static AppInfo fields read below. If it fails,
			// those fields keep their earlier values, which are null on first use.
			loadAppInfo(context);
			putValue(Build.MODEL, "model");
			putValue(Build.VERSION.RELEASE, "system_version");
			putValue(AppInfo.packageName, "package_name");
			putValue(AppInfo.versionName, "app_version");
			// The Android ID is stored under the release_version key.
			putValue(AppInfo.androidId, "release_version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadAppInfo(Context context) {
		try {
			Context ctx = context.getApplicationContext();
			PackageInfo info = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			AppInfo.packageName = ctx.getPackageName();
			AppInfo.versionName = info.versionName;
			AppInfo.androidId = Settings.Secure.getString(
					ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String toJsonString() {
		return json.toString();
	}

	/**
	 * keys is a path: every key but the last selects or creates a nested object, and the last one
	 * gets the value, so putValue("x", "a", "b") yields {"a":{"b":"x"}}. A null value removes the
	 * key instead of storing it, and an existing key on the path that holds a non-object makes
	 * getJSONObject throw.
	 */
	protected void putValue(String value, String... keys) throws JSONException {
		JSONObject tempJson = json;
		for (int i = 0; i < keys.length; i++) {
			String k = keys[i];
			if (i == keys.length - 1) {
				tempJson.put(k, value);
				break;
			} else {
				if (tempJson.has(k)) {
					tempJson = tempJson.getJSONObject(k);
				} else {
					JSONObject item = new JSONObject();
					tempJson.put(k, item);
					tempJson = item;
				}

			}
		}
	}

}
