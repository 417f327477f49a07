/*
 * Wraps one private SharedPreferences file in static get and put helpers. init must run before any
 * other method, because every call goes through the static preferences field, which stays null
 * until then. Each write opens its own editor and uses apply, so readers see the new value at once
 * while the disk write happens in the background.
 */
package cn.dradaria.fitapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("fitapp_pref", Context.MODE_PRIVATE);
    }

    public static void remove(String param) {
        preferences.edit().remove(param).apply();
    }

    public static void putInt(String param, int value) {
        preferences.edit().putInt(param, value).apply();
    }

    public static void putLong(String param, long value) {
        preferences.edit().putLong(param, value).apply();
    }

    public static void putString(String param, String value) {
        preferences.edit().putString(param, value).apply();
    }

    public static void putBoolean(String param, boolean value) {
        preferences.edit().putBoolean(param, value).apply();
    }

    public static int getInt(String param, int defaultValue) {
        return preferences.getInt(param, defaultValue);
    }

    public static long getLong(String param, long defaultValue) {
        return preferences.getLong(param, defaultValue);
    }

    /**
     * Falls back to an empty string when the key is absent.
     */
    public static String getString(String param) {
        return getString(param, "");
    }
    public static String getString(String param, String defaultValue) {
        return preferences.getString(param, defaultValue);
    }

    public static boolean getBoolean(String param, boolean defaultValue) {
        return preferences.getBoolean(param, defaultValue);
    }

}
