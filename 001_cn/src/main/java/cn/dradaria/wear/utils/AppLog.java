package cn.dradaria.wear.utils;

import android.util.Log;

/**
 * NeoStoreLog's level switches: the levels that android's log property for the "neoStore" tag
 * lets through.
 */
public class AppLog {

    private static final String TAG = "neoStore";

    public static boolean isVerboseEnabled() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    public static boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static boolean isLogEnabled() {
        return Log.isLoggable(TAG, Log.INFO);
    }
}
