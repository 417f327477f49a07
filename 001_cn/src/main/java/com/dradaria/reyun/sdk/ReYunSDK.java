package com.dradaria.reyun.sdk;

import java.util.Map;

/**
 * The analytics SDK's entry point: each call goes to ReYunSDKManager.
 */
public class ReYunSDK {

    public enum EventSwitch {
        On, Off
    }

    public enum Environment {
        Dev, Debug, Test, Release
    }

    private static final ReYunSDK instance = new ReYunSDK();

    public static ReYunSDK getInstance() {
        return instance;
    }

    public void setPrivacy(boolean privacy) {
        ReYunSDKManager.getInstance().setPrivacy(privacy);
    }

    public void setSdkIsUseNet(boolean useNet) {
        ReYunSDKManager.getInstance().setSdkIsUseNet(useNet);
    }

    public void trackCustomEvent(String event, String valueKey, String value, Map<String, Object> eventMap) {
        ReYunSDKManager.getInstance().trackCustomEvent(event, valueKey, value, eventMap);
    }

    public void trackProfile(String name, Map<String, Object> extra) {
        ReYunSDKManager.getInstance().trackProfile(name, extra);
    }

    public void trackSessionStart(String activityName) {
        ReYunSDKManager.getInstance().trackSessionStart(activityName);
    }

    public void trackSessionEnd(String activityName) {
        ReYunSDKManager.getInstance().trackSessionEnd(activityName);
    }
}
