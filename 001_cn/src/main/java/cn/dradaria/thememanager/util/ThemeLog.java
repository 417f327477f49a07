/*
 * Logging wrapper that sends every message under the single tag ThemeStore and folds the caller's
 * tag into the text as "[tag] msg". Debug, verbose and info output is suppressed when
 * ApiUrls.isFormal() is true, and so is warn. That check runs once, when the class loads. The
 * Always variants and error log regardless.
 */
package cn.dradaria.thememanager.util;

import android.util.Log;

import cn.dradaria.thememanager.ApiUrls;

public final class ThemeLog {
    private static final boolean debugEnabled = !ApiUrls.isFormal();

    private static final String TAG = "ThemeStore";

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(TAG, buildMessage(tag, msg));
        }
    }

    public static void debugFormat(String tag, String format, Object... args) {
        if (debugEnabled) {
            Log.d(TAG, formatMessage(tag, format, args));
        }
    }

    public static void debugArgs(String tag, Object... args) {
        if (debugEnabled) {
            Log.d(TAG, format(tag, args));
        }
    }

    /**
     * When the tag itself contains %, it is used as the format string and the format argument
     * becomes its first parameter. For example, tag "load %s took %d" with format "img" and args
     * {3} gives "load img took 3". Otherwise the result is "[tag]" followed directly by the
     * formatted text. A formatting failure returns just the tag.
     */
    private static String formatMessage(String message, String format, Object... args) {
        try {
            if (message.contains("%")) {
                Object[] transformedArgs = new Object[args.length + 1];
                transformedArgs[0] = format;
                for (int i = 0; i < args.length; i++) {
                    transformedArgs[i + 1] = args[i];
                }

                return String.format(message, transformedArgs);
            } else {
                StringBuilder sb = new StringBuilder("[");
                sb.append(message).append("]");
                if (format.contains("%")) {
                    sb.append(String.format(format, args));
                } else {
                    sb.append(format);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Log.d(TAG, "format exception " + format);
        }

        return message;
    }

    /**
     * Used by debugArgs with the caller's tag as the format string. If formatting fails, the
     * unformatted tag is logged instead.
     */
    private static String format(String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (Exception e) {
            Log.e(TAG, "format exception " + format);
        }

        return format;
    }

    public static void verbose(String tag, String msg) {
        if (debugEnabled) {
            Log.v(TAG, buildMessage(tag, msg));
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(TAG, buildMessage(tag, msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (debugEnabled) {
            Log.w(TAG, buildMessage(tag, msg));
        }
    }

    public static void debugAlways(String tag, String msg) {
        Log.d(TAG, buildMessage(tag, msg));
    }

    public static void infoAlways(String tag, String msg) {
        Log.i(TAG, buildMessage(tag, msg));
    }

    public static void warnAlways(String tag, String msg) {
        Log.w(TAG, buildMessage(tag, msg));
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, buildMessage(tag, msg));
    }

    private static String buildMessage(String tag, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(tag).append("] ").append(msg);
        return sb.toString();
    }

}
