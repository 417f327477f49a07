/*
 * Wraps android.util.Log with a level filter. The threshold is fixed once, in the static
 * initializer, from the logLevel value that PathUtils.getString returns. An unknown label or any
 * exception leaves it at NONE, so nothing is logged. Each call captures a stack trace so it can
 * prefix the message with the calling method and line.
 */
package com.zendalia.device;

import android.util.Log;

public class Logger {
	private static StringBuilder buffer = new StringBuilder();
	private static LogLevel level;

	static {
		try {
			level = LogLevel.NONE;
			// Expects labels such as "LEVEL_DEBUG", which fromLabel matches exactly, letter case
			// included.
			String sLevel = PathUtils.getString("logLevel", LogLevel.NONE.getLabel());
			LogLevel parsed = LogLevel.fromLabel(sLevel);
			level = parsed != null ? parsed : LogLevel.NONE;
		} catch (Exception e) {
			level = LogLevel.NONE;
			e.printStackTrace();
		}
	}

	private static synchronized String formatMessage(LogLevel dst,
			StackTraceElement[] elem, String tag, String msg) {
		String format = "[%s.%s(L:%d)]%s";
		// The Throwable is created inside debug, info, warn or error, so elem[0] is that method
		// and elem[1] is whoever called it. The result looks like "[Net.load(L:42)]msg".
		return String.format(format, tag, elem[1].getMethodName(), elem[1].getLineNumber(), msg);
	}

	public static void debug(String tag, String msg) {
		// Declaration order is NONE < ERROR < WARN < INFO < DEBUG < VERBOSE. With level INFO,
		// info, warn and error print but debug does not.
		if (level.compareTo(LogLevel.DEBUG) >= 0)
			Log.d(tag, formatMessage(LogLevel.DEBUG, new Throwable()
					.getStackTrace(), tag, msg));
	}

	public static void info(String tag, String msg) {
		if (level.compareTo(LogLevel.INFO) >= 0)
			Log.i(tag, formatMessage(LogLevel.INFO, new Throwable()
					.getStackTrace(), tag, msg));
	}

	public static void warn(String tag, String msg) {
		if (level.compareTo(LogLevel.WARN) >= 0)
			Log.w(tag, formatMessage(LogLevel.WARN, new Throwable()
					.getStackTrace(), tag, msg));
	}

	public static void error(String tag, String msg) {
		if (level.compareTo(LogLevel.ERROR) >= 0)
			Log.e(tag, formatMessage(LogLevel.ERROR, new Throwable()
					.getStackTrace(), tag, msg));
	}

	enum LogLevel {
		NONE("LEVEL_NONE"), ERROR("LEVEL_ERROR"), WARN("LEVEL_WARN"), INFO(
				"LEVEL_INFO"), DEBUG("LEVEL_DEBUG"), VERBOSE("LEVEL_VERBOSE");

		private final String label;

		LogLevel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return this.label;
		}

		/**
		 * Returns null when no label matches; since the labels are distinct, at most one can
		 * match.
		 */
		public static LogLevel fromLabel(String name) {
			LogLevel result = null;

			for (LogLevel current : all()) {
				if (current.getLabel().equals(name)) {
					result = current;
				}
			}

			return result;
		}

		public static LogLevel[] all() {
			return LogLevel.values().clone();
		}
	}
}
