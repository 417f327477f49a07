/*
 * Wraps android.util.Log behind two switches: d, e, i, v and w write only when AppConfig.isDebug()
 * is true, while each Sdk variant writes only when NubiaConfig.sIsDebugMode is set. Every level
 * has a one-argument form using the fixed tag NeoLog and a two-argument form taking the caller's
 * tag.
 */
package cn.dradaria.analytic.util;

import android.util.Log;

import cn.dradaria.analytic.sdk.NubiaConfig;

public class NeoLog {
    /**
     * Used as the tag by every one-argument overload, so messages from all callers appear under
     * this same tag.
     */
    private static final String TAG = "NeoLog";

    public NeoLog() {
    }

    /**
     * The switch is checked inside the call, so the caller still builds the message string even
     * when nothing gets written.
     */
    public static void d(String info) {
        if(AppConfig.isDebug()) {
            Log.d(TAG, info);
        }

    }

    public static void d(String tag, String info) {
        if(AppConfig.isDebug()) {
            Log.d(tag, info);
        }

    }

    /**
     * Reads NubiaConfig.sIsDebugMode on each call, so changing that field at run time takes effect
     * from the next message.
     */
    public static void dSdk(String info) {
        if(NubiaConfig.sIsDebugMode) {
            Log.d(TAG, info);
        }

    }

    public static void dSdk(String tag, String info) {
        if(NubiaConfig.sIsDebugMode) {
            Log.d(tag, info);
        }

    }

    public static void e(String info) {
        if(AppConfig.isDebug()) {
            Log.e(TAG, info);
        }

    }

    public static void e(String tag, String info) {
        if(AppConfig.isDebug()) {
            Log.e(tag, info);
        }

    }

    public static void eSdk(String info) {
        if(NubiaConfig.sIsDebugMode) {
            Log.e(TAG, info);
        }

    }

    public static void eSdk(String tag, String info) {
        if(NubiaConfig.sIsDebugMode) {
            Log.e(tag, info);
        }

    }

    public static void i(String info) {
        if(AppConfig.isDebug()) {
            Log.i(TAG, info);
        }

    }

    public static void i(String tag, String info) {
        if(AppConfig.isDebug()) {
            Log.i(tag, info);
        }

    }

    public static void iSdk(String info) {
        if(NubiaConfig.sIsDebugMode) {
            Log.i(TAG, info);
        }

    }

    public static void iSdk(String tag, String info) {
        if(NubiaConfig.sIsDebugMode) {
            Log.i(tag, info);
        }

    }

    public static void v(String info) {
        if(AppConfig.isDebug()) {
            Log.v(TAG, info);
        }

    }

    public static void v(String tag, String info) {
        if(AppConfig.isDebug()) {
            Log.v(tag, info);
        }

    }

    public static void vSdk(String info) {
        if(NubiaConfig.sIsDebugMode) {
            Log.v(TAG, info);
        }

    }

    public static void vSdk(String tag, String info) {
        if(NubiaConfig.sIsDebugMode) {
            Log.v(tag, info);
        }

    }

    public static void w(String info) {
        if(AppConfig.isDebug()) {
            Log.w(TAG, info);
        }

    }

    public static void w(String tag, String info) {
        if(AppConfig.isDebug()) {
            Log.w(tag, info);
        }

    }

    public static void wSdk(String info) {
        if(NubiaConfig.sIsDebugMode) {
            Log.w(TAG, info);
        }

    }

    public static void wSdk(String tag, String info) {
        if(NubiaConfig.sIsDebugMode) {
            Log.w(tag, info);
        }

    }
}
