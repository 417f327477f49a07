/*
 * Answers questions about installed packages, the GET_ACCOUNTS permission and device accounts,
 * keeping no state between calls. getPackageInfo feeds getVersionCode, which turns a missing
 * package into 0, and isAccountVersionSupported applies a fixed minimum to that number for one
 * package. The account check catches its own exceptions, and the permission check falls back from
 * app ops to checkSelfPermission; both log what they find through SDKLogUtils.
 */
package cn.dradaria.oauthsdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import cn.dradaria.nbaccount.SDKLogUtils;

public class PackageUtils {
    public static int getVersionCode(Context context, String pkg) {
        PackageInfo packageInfo = getPackageInfo(context, pkg);
        // A package that is not installed comes back null from getPackageInfo and so reads as
        // version 0.
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    @SuppressLint({"InlinedApi"})
    public static boolean hasGetAccountsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class cls = mAppOpsManager.getClass();
                // From API 23 the op name is read by reflection from AppOpsManager; if that or
                // checkOp throws, the catch falls through to the plain permission check below.
                String op = (String) cls.getDeclaredField("OPSTR_GET_ACCOUNTS").get(cls);
                int localUid = Binder.getCallingUid();
                String localPkn = context.getPackageName();
                int mode = mAppOpsManager.checkOp(op, localUid, localPkn);
                SDKLogUtils.log("PackageUtils", "checkAccountOp=" + mode);
                // Any mode other than MODE_ALLOWED returns false at once, without reaching the
                // permission check.
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int value = ContextCompat.checkSelfPermission(context, "android.permission.GET_ACCOUNTS");
        SDKLogUtils.log("PackageUtils", "checkAccountPermission=" + value);
        return value == PackageManager.PERMISSION_GRANTED;
    }

    public static PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAccountVersionSupported(Context context) {
        int nubiaVersion = getVersionCode(context, "cn.dradaria.accounts");
        // Example: version code 450 passes, 449 fails, and a missing package reads as 0 and fails.
        if (nubiaVersion >= 450) {
            return true;
        }
        return false;
    }

    public static boolean hasZtemtAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] ztAccountArray = null;
        try {
            ztAccountArray = accountManager.getAccountsByType("com.ztemt");
            // Finding at least one account of this type returns true; none, or a thrown exception,
            // returns false.
            if (ztAccountArray != null && ztAccountArray.length > 0) {
                Account ztAccount = ztAccountArray[0];
                SDKLogUtils.log("PackageUtils", ztAccount.toString());
                if (ztAccount != null) {
                    return true;
                }
            }
            SDKLogUtils.log("PackageUtils", "com.ztemt account is null");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
