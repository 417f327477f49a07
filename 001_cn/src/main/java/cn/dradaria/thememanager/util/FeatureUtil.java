package cn.dradaria.thememanager.util;

/**
 * Features that depend on the phone's system version.
 */
public class FeatureUtil {
    /** Font packages of type 2 need the system font engine of version 2 and later. */
    public static boolean isFontTypeTwoEnabled() {
        return CommonUtil.getFontGeneration() >= 2;
    }
}
