/*
 * Keeps key-value settings in one named, app-private SharedPreferences file, choosing the typed
 * setter or getter from the runtime type of the value or default passed in. put writes String,
 * Integer, Boolean, Float and Long with their own setter and any other object as its toString()
 * text; get must be given a default of the same type that was stored.
 */
package cn.dradaria.fitapp.guide;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    /**
     * Created once in the constructor and reused by every put.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public PreferenceStore(Context context, String storeName) {
        prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void put(String key, Object value) {
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A Double 1.5, for example, is stored as the string "1.5"; a null value throws
            // NullPointerException here.
            editor.putString(key, value.toString());
        }
        // apply() updates the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }

    public Object get(String key, Object defaultValue) {
        try {
            if (defaultValue instanceof String) {
                return prefs.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return prefs.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return prefs.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return prefs.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return prefs.getLong(key, (Long) defaultValue);
            } else {
                // A default of any other type, including null, reads the key as a String with null
                // as the fallback.
                return prefs.getString(key, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
