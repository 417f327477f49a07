/*
 * Wraps the Adhoc SDK for the related-recommendation A/B test. initAbTestConfig asks the server
 * for the recommend option, saves it in SystemConfigPrefs, and starts the tracker only when the
 * option is 1. getRelatedRecommendationVersion reads that saved switch; when the switch is on it
 * fetches the SDK flag and caches it in a static field. hasRelatedRecommendation turns the version
 * into a boolean. The track methods send fixed event names, with a count of 1 unless one is given.
 */
package cn.dradaria.thememanager.model.business.abtest;

import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.data.SystemConfig;
import cn.dradaria.thememanager.util.SystemConfigPrefs;
import cn.dradaria.thememanager.util.ThemeLog;

import com.adhoc.adhocsdk.AdhocTracker;
import com.adhoc.config.AdhocConfig;

/**
 * AB测试逻辑管理器
 */
public class AbTestManager {

    /**
     * The JVM's class initialization builds the instance once, on the first getInstance call, with
     * no explicit locking.
     */
    private static class InstanceHolder {
        private static final AbTestManager instance = new AbTestManager();
    }

    public static AbTestManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Static cache of the flag value, shared for the life of the process; a null or empty value
     * makes the next read ask the SDK again.
     */
    private static String relatedRecommendationVersion;

    private void trackEvent(String eventName) {
        trackEvent(eventName, 1);
    }

    /**
     * The count lets one call report several events at once, as trackResExposure does for a batch
     * of exposed resources.
     */
    private void trackEvent(String eventName, int count) {
        ThemeLog.debug("ABTestManager", "track eventName: " + eventName + ", count: " + count);
        AdhocTracker.track(eventName, count);
    }

    private void initAdhocTracker() {
        ThemeLog.debug("ABTestManager", "initAdhocTracker");

        // Reached only from the success callback when the recommend option is 1, so events sent
        // before that are not preceded by init.
        AdhocTracker.init(new AdhocConfig.Builder()
                .appKey("ADHOC_APP_KEY_PLACEHOLDER")
                .context(ThemeApplication.getContext())
                .build());
    }

    public void trackResExposure(int count) {
        trackEvent("e_ResExposure", count);
    }

    public void initAbTestConfig() {
        ThemeLog.debug("ABTestManager", "initAbTestConfig");

        SystemConfig.queryAbTestSwitch(new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                ThemeLog.debug("ABTestManager", "queryABTestSwitchConfig onSuccess");
                // Any other result type is ignored, which leaves the previously saved switch and
                // the tracker state unchanged.
                if (obj instanceof SystemConfig) {
                    SystemConfig systemConfig = (SystemConfig) obj;
                    ThemeLog.debug("ABTestManager", "queryABTestSwitchConfig onSuccess config: " + systemConfig.getRecommendOption());
                    // The option is saved whatever its value, so a switch turned off on the server
                    // is recorded and later flag reads return the default.
                    SystemConfigPrefs.getInstance().setAbTestSwitch(systemConfig.getRecommendOption());

                    if (systemConfig.getRecommendOption() == 1) {
                        initAdhocTracker();
                    }
                }
            }

            @Override
            public void onError(ResultCode errorCode, String errInfo) {
                // On error nothing is saved and the tracker is not started, so the last stored
                // switch keeps deciding getRelatedRecommendationVersion.
                ThemeLog.infoAlways("ABTestManager", "queryABTestSwitchConfig onError errorCode: " + errorCode);
            }
        }, null);
    }

    public String getRelatedRecommendationVersion() {
        if (SystemConfigPrefs.getInstance().isAbTestSwitchOn()) {
            ThemeLog.debug("ABTestManager", "sRelatedRecommendationVersion: " + relatedRecommendationVersion);
            // Asks the SDK only while nothing is cached; if the SDK returns the null default, the
            // next call asks again.
            if (TextUtils.isEmpty(relatedRecommendationVersion)) {
                relatedRecommendationVersion = (String) AdhocTracker.getFlag(
                        AbTestConstants.RELATED_RECOMMENDATION_VERSION_KEY,
                        AbTestConstants.DEFAULT_VERSION);
            }
            return relatedRecommendationVersion;
        } else {
            // With the switch off the SDK is never queried and the cached value is ignored.
            return AbTestConstants.DEFAULT_VERSION;
        }
    }

    public boolean hasRelatedRecommendation() {
        String relatedRecommendationVersion = getRelatedRecommendationVersion();
        ThemeLog.debug("ABTestManager", "relatedRecommendationVersion: " + relatedRecommendationVersion);

        // Example: switch off gives the null default and so false; switch on with a flag value of
        // "B" gives true.
        return relatedRecommendationVersion != null;
    }

    public void trackResClick() {
        trackEvent("e_ResClick");
    }

    public void trackResDownloadClick() {
        trackEvent("e_ResDownloadClick");
    }

    public void trackResTryClick() {
        trackEvent("e_ResTryClick");
    }

    public void trackResBuyClick() {
        trackEvent("e_ResBuyClick");
    }

    public void trackResBuySuccess() {
        trackEvent("e_ResBuySuccess");
    }
}
