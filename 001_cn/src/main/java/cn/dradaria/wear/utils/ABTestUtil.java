package cn.dradaria.wear.utils;

import cn.dradaria.wear.AppContext;

import com.adhoc.adhocsdk.AdhocTracker;
import com.adhoc.config.AdhocConfig;

import java.util.Map;

/**
 * The app store's A/B test wrapper over AdhocTracker: the version getters read this user's
 * experiment flags ("" when none is assigned, so the request carries no version), and the track
 * calls count the experiment's events.
 */
public class ABTestUtil {

    public static void init() {
        AdhocTracker.init(new AdhocConfig.Builder()
                .appKey("ADHOC_APP_KEY_PLACEHOLDER")
                .context(AppContext.getApplication())
                .build());
    }

    private static String getVersion(String key) {
        return (String) AdhocTracker.getFlag(key, "");
    }

    public static String getGuessYouLikeVersion() {
        return getVersion("guess_you_like_version");
    }

    public static String getRelatedVersion() {
        return getVersion("related_version");
    }

    public static String getSearchVersionCode() {
        return getVersion("search_version");
    }

    public static String getUserRecommendVersion() {
        return getVersion("user_recommend_version");
    }

    public static void trackInstallClick() {
        AdhocTracker.track("e_InstallClick", 1);
    }

    public static void trackInstallDetail(String source) {
        AdhocTracker.track("e_InstallDetail_" + source, 1);
    }

    public static void trackInstallDirect(String source, Map<String, Object> data) {
        AdhocTracker.track("e_InstallDirect_" + source, 1);
    }

    public static void trackRecommendClick(String source) {
        AdhocTracker.track("e_RecommendClick_" + source, 1);
    }

    public static void trackResourceShow(String source, Map<String, Object> data) {
        AdhocTracker.track("e_ResourceShow_" + source, 1);
    }

    public static void trackSearch() {
        AdhocTracker.track("e_Search", 1);
    }

    public static void trackSearchClick() {
        AdhocTracker.track("e_SearchClick", 1);
    }
}
