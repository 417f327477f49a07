package cn.dradaria.upgrade.util;

import android.util.Log;

/**
 * Logging of the upgrade SDK; debug and info lines only while debugging is on.
 */
public class NuLog {
    private static boolean debug = false;

    public static void debug(boolean enabled) {
        debug = enabled;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
