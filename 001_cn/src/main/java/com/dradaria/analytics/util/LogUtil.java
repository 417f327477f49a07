package com.dradaria.analytics.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class LogUtil {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void saveUserId(Context context, String userId) {
        context.getSharedPreferences("ry", Context.MODE_PRIVATE).edit().putString("user_id", userId).apply();
    }

    /**
     * True while the device has a connected network.
     */
    public static boolean isNetworkOk(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Uploading is allowed only to an app that holds the Internet permission.
     */
    public static boolean isAllowed(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void storeEvent(Context context, String action, byte[] data) {
        EventDatabase database = EventDatabase.getInstance(context);
        database.open();
        database.insert(action, data);
        database.close();
    }
}
