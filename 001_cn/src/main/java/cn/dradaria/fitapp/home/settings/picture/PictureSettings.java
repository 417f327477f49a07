package cn.dradaria.fitapp.home.settings.picture;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dradaria.fitapp.R;

/**
 * Configurations of picture manager.
 *
 */
public class PictureSettings {
    /** SharedPreferences to save persist data. */
    private SharedPreferences prefs;

    /** SharedPreferences.editor for {@link #prefs}. */
    private SharedPreferences.Editor editor;


    /**
     * This opens the same preferences file, named after app_name, that LocalPictureManager uses.
     */
    public PictureSettings(Context context) {
        //Load the picture manager perferences
        String sharedPreferencesName = context.getResources().getString(
                R.string.app_name);

        prefs = context.getSharedPreferences(sharedPreferencesName,
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * A missing key reads as false.
     */
    public boolean readFlag(String name) {
        return prefs.getBoolean(name, false);
    }
}
