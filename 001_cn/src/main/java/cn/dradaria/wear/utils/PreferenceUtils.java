/*
 * Wraps Android SharedPreferences for five private preference files: common_info, user_info,
 * notification_update, permission_info and last_login. Each public getter and setter fixes the
 * file name and delegates to a private typed helper. The helper opens the file with MODE_PRIVATE
 * and either reads with a default or writes with apply. Methods that take no Context use the
 * application from AppContext, so they need it to be set.
 */
package cn.dradaria.wear.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;

public class PreferenceUtils {

    /**
     * Reads search_time from common_info; the int default is widened to long.
     */
    public static long getSearchTime(int defaultValue) {
        return getPrefLong(AppContext.getApplication(), "common_info",
                "search_time", defaultValue);
    }


    public static void setSearchTime(long time) {
        putPrefLong(AppContext.getApplication(), "common_info",
                "search_time", time);
    }



    public static void putUserInt(Context context, String key, int value) {
        putPrefInt(context, "user_info", key, value);
    }

    public static void putNotificationLong(Context context, String key, long value) {
        putPrefLong(context, "notification_update", key, value);
    }

    public static void putNotificationString(Context context, String key, String value) {
        putPrefString(context, "notification_update", key, value);
    }

    /**
     * An empty file name makes each helper skip the write, or return the default for reads. apply
     * updates the in-memory values at once and writes to disk asynchronously.
     */
    private static void putPrefInt(Context context, String fileName, String key, int value) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }


    private static void putPrefLong(Context context, String fileName, String key, long value) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    private static void putPrefString(Context context, String fileName, String key, String value) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }



    /**
     * Logs the value at debug level before saving it under searchVersion.
     */
    public static void setSearchVersion(String value) {
        NeoStoreLog.debug("writeSearchVersion-value:" + value);
        putPrefString(AppContext.getApplication(),
                "common_info", "searchVersion", value);
    }

    /**
     * The permission setters back PermissionMapManager's version_code, version_map, default_type
     * and request_time keys.
     */
    public static void putPermissionInt(String key, int value) {
        putPrefInt(AppContext.getApplication(), "permission_info", key, value);
    }


    public static void putPermissionLong(String key, long value) {
        putPrefLong(AppContext.getApplication(), "permission_info", key, value);
    }

    public static void putPermissionString(String key, String value) {
        putPrefString(AppContext.getApplication(), "permission_info",
                key, value);
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    private static boolean getPrefBoolean(Context context, String fileName, String key,
            boolean defaultValue) {
        if (TextUtils.isEmpty(fileName)) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }


    public static boolean getNotificationFlag(Context context, String key,
            boolean defaultValue) {
        return getPrefBoolean(context, "notification_update", key, defaultValue);
    }

    public static int getUserInt(Context context, String key, int defaultValue) {
        return getPrefInt(context, "user_info", key, defaultValue);
    }

    private static int getPrefInt(Context context, String fileName, String key, int defaultValue) {
        if (TextUtils.isEmpty(fileName)) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    public static int getPermissionInt(String key, int defaultValue) {
        return getPrefInt(AppContext.getApplication(), "permission_info",
                key, defaultValue);
    }

    public static long getNotificationLong(Context context, String key, long defaultValue) {
        return getPrefLong(context, "notification_update", key, defaultValue);
    }

    private static long getPrefLong(Context context, String fileName, String key, long defaultValue) {
        if (TextUtils.isEmpty(fileName)) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    public static long getPermissionLong(String key, long defaultValue) {
        return getPrefLong(AppContext.getApplication(), "permission_info",
                key, defaultValue);
    }

    public static String getNotificationString(Context context, String key, String defaultValue) {
        return getPrefString(context, "notification_update", key, defaultValue);
    }

    private static String getPrefString(Context context, String fileName, String key, String defaultValue) {
        if (TextUtils.isEmpty(fileName)) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * Logs whatever is returned, whether it is the stored value or the default.
     */
    public static String getSearchVersion(String defaultValue) {
        String value = getPrefString(AppContext.getApplication(), "common_info",
                "searchVersion", defaultValue);
        NeoStoreLog.debug("readSearchVersion-result:" + value);
        return value;
    }

    /**
     * PermissionMapManager reads version_map and default_type through this method with an
     * empty-string default.
     */
    public static String getPermissionString(String key, String defaultValue) {
        return getPrefString(AppContext.getApplication(), "permission_info", key,
                defaultValue);
    }

    /**
     * Stored under SendProfile in common_info, the same key getSendProfile reads.
     */
    public static void setSendProfile(long id) {
        putPrefLong(AppContext.getApplication(), "common_info",
                "SendProfile", id);
    }

    private static void putPrefBoolean(Context context, String fileName, String key, boolean value) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putNotificationFlag(Context context, String key, boolean value) {
        putPrefBoolean(context, "notification_update", key, value);
    }

    public static long getSendProfile(long defId) {
        return getPrefLong(AppContext.getApplication(),
                "common_info", "SendProfile", defId);
    }

    /**
     * last_login is its own file, separate from user_info.
     */
    public static void putLastLoginString(Context context, String key, String value) {
        putPrefString(context, "last_login", key, value);
    }

    public static String getLastLoginString(Context context, String key, String defaultValue) {
        return getPrefString(context, "last_login", key, defaultValue);
    }

    public static void putUserString(Context context, String key, String value) {
        putPrefString(context, "user_info", key, value);
    }

    public static String getUserString(Context context, String key, String defaultValue) {
        return getPrefString(context, "user_info", key, defaultValue);
    }

}
