package cn.dradaria.thememanager.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import cn.dradaria.thememanager.ThemeApplication;

/**
 * Device model checks and the system settings of the always-on display.
 */
public class SystemUtil {
    private static final String AOD_ONLINE_PATH = "aod_online_path";
    private static final String AOD_FEATURE = "aod_feature_enabled";
    private static final String VARIETY_LOCK_SCREEN = "variety_lock_screen";
    private static final String VARIETY_RETAIN_SUPPORT = "variety_lock_screen_retain_support";
    private static final String VARIETY_RETAIN = "variety_lock_screen_retain";
    private static final String AOD_SOURCE_MD5 = "aod_source_md5";
    private static final String AOD_SHOW_TIME = "aod_show_time";

    /**
     * The AOD show-time values, in the order of the rows of apply_aod_time_setting_items.
     */
    public static final int[] binaryFlags = {0, 1};

    public static boolean isNx606j() {
        return "NX606J".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isNx616j() {
        return "NX616J".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isNx606VarietyLockScreen() {
        return isVarietyLockScreen();
    }

    public static boolean isNx616VarietyLockScreen() {
        return isVarietyLockScreen();
    }

    private static boolean isVarietyLockScreen() {
        return Settings.System.getInt(ThemeApplication.getContext().getContentResolver(), VARIETY_LOCK_SCREEN, 0) == 1;
    }

    public static boolean isAodFeatureOn() {
        return Settings.System.getInt(ThemeApplication.getContext().getContentResolver(), AOD_FEATURE, 0) == 1;
    }

    /**
     * Path of the always-on display picture folder in use, or null when none is set.
     */
    public static String getAodFolderPath(Context context) {
        return Settings.System.getString(context.getContentResolver(), AOD_ONLINE_PATH);
    }

    /**
     * Makes the AOD in this folder the one the system shows.
     */
    public static void setAodOnlinePath(Context context, String path) {
        Settings.System.putString(context.getContentResolver(), AOD_ONLINE_PATH, path);
    }

    public static void setAodSourceMd5(Context context, String md5) {
        Settings.System.putString(context.getContentResolver(), AOD_SOURCE_MD5, md5);
    }

    public static int getAodShowTime(Context context) {
        return Settings.System.getInt(context.getContentResolver(), AOD_SHOW_TIME, 0);
    }

    public static void setAodShowTime(Context context, int showTime) {
        Settings.System.putInt(context.getContentResolver(), AOD_SHOW_TIME, showTime);
    }

    /**
     * Applying is refused while the screen is split into several windows.
     */
    public static boolean isSupportApply(Context context) {
        return !(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || !((Activity) context).isInMultiWindowMode();
    }

    /**
     * The gallery-style lock screen is the variety lock screen.
     */
    public static boolean isUsingGalleryLockScreen(Context context) {
        return isVarietyLockScreen();
    }

    /**
     * Whether the system can keep the gallery style when a theme is applied.
     */
    public static boolean isRetainGalleryStyle(Context context) {
        return Settings.System.getInt(context.getContentResolver(), VARIETY_RETAIN_SUPPORT, 0) == 1;
    }

    /**
     * Dark status bar icons (light) over a light background, or light icons (not light); the
     * other system UI flags are kept.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? (flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Stores the user's choice: 1 keeps the gallery style on apply, 0 drops it.
     */
    public static void setRetainGalleryStyle(Context context, int retain) {
        Settings.System.putInt(context.getContentResolver(), VARIETY_RETAIN, retain);
    }
}
