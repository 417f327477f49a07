/*
 * Thin static wrappers that forward a tag and message to Android's debug and error logs.
 */
package com.alibaba.wlc.common.log;

import android.util.Log;

public class LogUtils {

    public LogUtils() {
    }

    static public void d(String tag, String msg) {
        Log.d(tag, msg);
    }


    static public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
