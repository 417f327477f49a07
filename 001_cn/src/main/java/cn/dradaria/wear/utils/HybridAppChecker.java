package cn.dradaria.wear.utils;

/**
 * Quick apps (rpk) are shown only where their engine, cn.dradaria.hybrid (the one HybridInstaller
 * installs), is on the phone.
 */
public class HybridAppChecker {

    public static boolean canShowHybrid() {
        return CommonUtils.getAppVersionCode("cn.dradaria.hybrid") >= 1;
    }
}
