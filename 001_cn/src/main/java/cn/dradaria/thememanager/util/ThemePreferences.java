/*
 * Wraps the app's private preferences file for theme data. It offers a process-wide instance
 * created on first getInstance, typed get and put helpers for any key, and fixed keys for the last
 * push notice and a font user-click flag. Every write uses apply, so the value shows at once in
 * memory while the disk write happens in the background.
 */
package cn.dradaria.thememanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dradaria.thememanager.ThemeApplication;

/**
 * 存储主题相关的key-value对
 */
public class ThemePreferences {
    private static ThemePreferences sInstance;
    private SharedPreferences preferences;

    public static final String TAG = "aq";

    public ThemePreferences(Context context) {
        preferences = context.getSharedPreferences(
                "cn.dradaria.thememanager.sharedpreference", Context.MODE_PRIVATE);
    }

    /**
     * The fast path skips locking once the instance exists. The second null check inside the lock
     * stops two threads from each building an instance.
     */
    public static ThemePreferences getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (ThemePreferences.class) {
            if (sInstance == null) {
                sInstance = new ThemePreferences(ThemeApplication.getApplication());
            }
        }
        return sInstance;
    }

    public void reset() {

    }

    /**
     * The id, title and message go into one edit and are applied together.
     */
    public void savePushInfo(long id, String title, String message) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("push_id", id);
        editor.putString("push_title", title);
        editor.putString("push_message", message);
        editor.apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void setUsingFontUserClick(boolean isClick) {
        preferences.edit().putBoolean("current_using_font_is_user_click", isClick).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean isUsingFontUserClick() {
        // Defaults to true when the flag has never been saved.
        return preferences.getBoolean("current_using_font_is_user_click", true);
    }

    public void clearPushMessage() {
        // Blanks the message instead of removing the key, so getPushMessage returns an empty
        // string either way; the id and title stay.
        preferences.edit().putString("push_message", "").apply();
    }

    public long getPushId() {
        // -1 means no push id has been saved.
        return preferences.getLong("push_id", -1);
    }

    public String getPushTitle() {
        return preferences.getString("push_title", "");
    }

    public String getPushMessage() {
        return preferences.getString("push_message", "");
    }

}
