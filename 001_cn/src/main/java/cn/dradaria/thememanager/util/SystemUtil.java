package cn.dradaria.thememanager.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import cn.dradaria.thememanager.ThemeApplication;

/**
 * Device model checks and the system settings of the always-on display.
 */
public class SystemUtil {
    private static final String AOD_ONLINE_PATH = "aod_online_path";
    private static final String AOD_FEATURE = "aod_feature_enabled";
    private static final String VARIETY_LOCK_SCREEN = "variety_lock_screen";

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
}
