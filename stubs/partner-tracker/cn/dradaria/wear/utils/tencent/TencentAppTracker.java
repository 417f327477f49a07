/*
 * Stand-in for a partner app store's download tracker (an outside analytics service, not rebuilt
 * here): it records nothing and sends nothing.
 */
package cn.dradaria.wear.utils.tencent;

import cn.dradaria.wear.data.AppAdItem;

public class TencentAppTracker {

    public static void cacheExternalData(AppAdItem item) {
    }

    public static void collectExposure(String trackingId, String external, boolean update) {
    }

    public static void trackClick(String id, int action, String external) {
    }

    public static void trackDownload(String packageName, String external) {
    }

    public static void trackInstall(String packageName, String external, boolean install) {
    }
}
