package cn.dradaria.accountsdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Feature levels of the installed account app (cn.dradaria.accounts) by its version code.
 */
public class SDKConfiguration {
    private static final String ACCOUNT_PACKAGE = "cn.dradaria.accounts";

    private static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(ACCOUNT_PACKAGE, 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isVersionSupported(Context context) {
        return getVersionCode(context) >= 450;
    }

    public static boolean isVersion506OrLater(Context context) {
        return getVersionCode(context) >= 506;
    }

    public static boolean isVersion509OrLater(Context context) {
        return getVersionCode(context) >= 509;
    }
}
