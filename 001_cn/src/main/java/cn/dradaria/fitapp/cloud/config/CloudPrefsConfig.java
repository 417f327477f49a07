package cn.dradaria.fitapp.cloud.config;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;

/**
 * Names of the preference files the watch-face and marquee screens keep, and the sign-in check
 * they make before talking to the watch. The marquee editor writes its items to the same file
 * that the marquee list and picture marquee screen read.
 */
public class CloudPrefsConfig {
    private static final String MARQUEE_PREFS = "marquee_items";

    public static boolean isLoggedIn() {
        return UserCenterMgr.isLogin();
    }

    public static String getPrefsName() {
        return MARQUEE_PREFS;
    }

    public static String getMarqueePrefsName() {
        return MARQUEE_PREFS;
    }
}
