package com.zendalia.ssp.base.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log: a level set by {@link Utils#init} (0 logs nothing, 5 logs all of d, i, w, e).
 */
public class LogUtils {
	private static final String TAG = "SSP_SDK";
	private static int sLevel = 0;

	public static void setDeBugModel(int level) {
		sLevel = level;
	}

	public static void d(Object msg) {
		if (sLevel >= 4) Log.d(TAG, String.valueOf(msg));
	}

	public static void i(Object msg) {
		if (sLevel >= 3) Log.i(TAG, String.valueOf(msg));
	}

	public static void w(Object msg) {
		if (sLevel >= 2) Log.w(TAG, String.valueOf(msg));
	}

	public static void e(Object msg) {
		if (sLevel >= 1) Log.e(TAG, String.valueOf(msg));
	}

	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
	}

	/** The stack trace of t as text. */
	public static String getThrowable(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
