/*
 * Exposes a lazily created singleton entry point that hands all work to StatisticsUtil. Creating
 * the instance starts StatisticsUtil, and init forwards the app settings to it.
 */
package com.dradaria.analytics.upload;

import android.content.Context;

public class AnalyticsSdk {
    public static enum RunMode {Release, Dev, Test, Debug};
    public static enum Switch {Off, On};

    private static AnalyticsSdk instance;

    private AnalyticsSdk() {
        StatisticsUtil.getInstance().start();
    }

    public static AnalyticsSdk getInstance() {
        synchronized (AnalyticsSdk.class) {
            if (instance == null) {
                instance = new AnalyticsSdk();
            }
        }
        return instance;
    }

    public static void setRunMode(RunMode mode) {
        StatisticsUtil.setRunMode(mode);
    }

    /**
     * Both Switch arguments are always passed as On, so callers of this method cannot turn them
     * off.
     */
    public void init(Context context, String appKey, String channel, String signature,
            String packageName) {
        StatisticsUtil.getInstance().init(context,appKey,channel,signature,Switch.On,Switch.On, packageName);
    }
}
