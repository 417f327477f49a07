/*
 * Stand-in for the app store's A/B test service (not rebuilt here): every user is in the base
 * group, so each version getter answers "" (the request then carries no test version), and the
 * tracking calls send nothing.
 */
package cn.dradaria.wear.utils;

import java.util.Map;

public class ABTestUtil {

    public static void init() {
    }

    public static String getGuessYouLikeVersion() {
        return "";
    }

    public static String getRelatedVersion() {
        return "";
    }

    public static String getSearchVersionCode() {
        return "";
    }

    public static String getUserRecommendVersion() {
        return "";
    }

    public static void trackInstallClick() {
    }

    public static void trackInstallDetail(String source) {
    }

    public static void trackInstallDirect(String source, Map<String, Object> data) {
    }

    public static void trackRecommendClick(String source) {
    }

    public static void trackResourceShow(String source, Map<String, Object> data) {
    }

    public static void trackSearch() {
    }

    public static void trackSearchClick() {
    }
}
