/*
 * Wraps android.util.Log so that every call writes only when BuildConfig.isDebug() returns true;
 * in any other build each method does nothing. The one-argument forms log under the fixed TAG,
 * while the two-argument forms pass the caller's tag through unchanged.
 */
package cn.dradaria.neopush.commons;

import android.util.Log;

public class NeoLog {

	/**
	 * Default tag used by the single-argument overloads.
	 */
	private final static String TAG = "NubiaPush";

	public static void d(String msg) {
		if (BuildConfig.isDebug()) {
			Log.d(TAG, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.isDebug()) {
			Log.d(tag, msg);
		}
	}

	public static void e(String msg) {
		if (BuildConfig.isDebug()) {
			Log.e(TAG, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.isDebug()) {
			Log.e(tag, msg);
		}
	}

	public static void i(String msg) {
		if (BuildConfig.isDebug()) {
			Log.i(TAG, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.isDebug()) {
			Log.i(tag, msg);
		}
	}

	public static void v(String msg) {
		if (BuildConfig.isDebug()) {
			Log.v(TAG, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.isDebug()) {
			Log.v(tag, msg);
		}
	}

	public static void w(String msg) {
		if (BuildConfig.isDebug()) {
			Log.w(TAG, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.isDebug()) {
			Log.w(tag, msg);
		}
	}
}
