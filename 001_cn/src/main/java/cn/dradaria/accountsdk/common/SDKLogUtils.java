package cn.dradaria.accountsdk.common;

/**
 * Account SDK logging; delegates to the nbaccount logger that the OAuth SDK uses.
 */
public class SDKLogUtils {
    public static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        cn.dradaria.nbaccount.SDKLogUtils.setDebugEnabled(enabled);
    }

    public static void logDebug(String msg) {
        cn.dradaria.nbaccount.SDKLogUtils.debug("AccountSDK", msg);
    }

    public static void logInfo(String msg) {
        cn.dradaria.nbaccount.SDKLogUtils.log("AccountSDK", msg);
    }
}
