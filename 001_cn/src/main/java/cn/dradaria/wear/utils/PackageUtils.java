/*
 * Answers questions about installed apps and launches them, reaching the system through the
 * AppContext application for most calls. Install status for a package comes from a content
 * provider query on its package table. The other checks ask PackageManager or ActivityManager
 * directly. The launch and package-lookup helpers catch exceptions and turn them into false or a
 * silent no-op.
 */
package cn.dradaria.wear.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.model.UpdateStatus;

/**
 * PackageUtils
 *
 */
public class PackageUtils {

    /**
     * get current user id
     *
     * @return id
     */
    public static int getCurrentUserId() {
        return AppContext.peekInstance().getDeviceCode();
    }

    /**
     * get the install status
     *
     * @param packageName packageName
     * @param versionCode versionCode
     * @param userId userId
     * @param signature signature
     * @return status
     */
    public static UpdateStatus getInstallStatus(final String packageName, final int versionCode, final int userId,
            final String signature) {
        NeoStoreLog.infoWithTag("ggggg", "packageName=" + packageName);
        // Looks up the row for packageName in the provider's package table; only the first
        // matching row is read, and a null cursor or empty result gives STATUS_NO_INSTALLED.
        ContentResolver r = AppContext.getApplication().getContentResolver();
        String selection = "package_name = ?";
        Cursor cursor = r.query(Uri.parse("content://cn.dradaria.wear/package"), null, selection,
                new String[]{packageName}, null);
        UpdateStatus status = UpdateStatus.STATUS_NEED_UPDATE;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent,
                // and the catch below maps that to STATUS_NO_INSTALLED.
                int verCode = cursor.getInt(cursor.getColumnIndexOrThrow("version_code"));
                NeoStoreLog.infoWithTag("ggggg", "verCode=" + verCode + ",versionCode" + versionCode);
                // An update is reported only when the stored version is positive and lower than
                // the offered one: stored 10 with offered 12 gives STATUS_NEED_UPDATE, while
                // stored 12 or stored 0 gives STATUS_NEWEST.
                if (verCode > 0 && versionCode > verCode) {
                    status = UpdateStatus.STATUS_NEED_UPDATE;
                } else {
                    status = UpdateStatus.STATUS_NEWEST;
                }
            } else {
                status = UpdateStatus.STATUS_NO_INSTALLED;
            }
        } catch (IllegalArgumentException e) {
            status = UpdateStatus.STATUS_NO_INSTALLED;
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after the caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * launch the app
     *
     * @param packageName packageName
     */
    public static void launchApp(String packageName) {
        Intent it;
        try {
            // A package without a launch entry yields a null intent; startActivity then throws,
            // and the empty catch turns the call into a silent no-op.
            it = AppContext.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
            AppContext.getApplication().startActivity(it);
        } catch (Exception e) {
        }
    }

    /**
     * Launches like launchApp, then reports through LuckReporter; because the report follows
     * startActivity in the same try, a failed launch sends no report.
     */
    public static void launchAppWithReport(String packageName, Bundle bundle) {
        Intent it;
        try {
            it = AppContext.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
            AppContext.getApplication().startActivity(it);
            LuckReporter.reportLuckOrActivity("", 3, packageName, bundle);
        } catch (Exception e) {
        }
    }

    /**
     * is App in back ground
     * @param context Context
     * @return boolean
     */
    public static boolean isAppInBackground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // The first process whose name equals this app's package decides: any importance other
        // than IMPORTANCE_FOREGROUND counts as background. If no process matches, false is
        // returned.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            NeoStoreLog.infoWithTag(" running process %s importance is %d ", appProcess.processName,
                    appProcess.importance);
            if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    NeoStoreLog.debug(" app in background");
                    return true;
                } else {
                    NeoStoreLog.debug(" app not background");
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * is app installed
     * @param context Context
     * @param pkg pkg name
     * @return boolean
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            // getPackageInfo throws for a package that is not installed, and the empty catch turns
            // that into false.
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
            if (pi != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * @param context Context
     * @param pkg pkg name
     * @param versionCode the version code
     * @return boolean
     */
    public static boolean isPackageInstalledWithVersion(Context context, String pkg, int versionCode) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
            if (pi != null) {
                // The installed version must be at least the requested one: installed 5 with
                // request 5 gives true, and with request 6 gives false.
                return pi.versionCode >= versionCode ? true : false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     *
     * @return deviceId
     */
    public static String getStoredDeviceId() {
        // The value comes from CommonUtils.getAppVersionName for the application.
        return CommonUtils.getAppVersionName(AppContext.getApplication());
    }

    /**
     *
     * @param pkgName pkg name
     * @return boolean
     */
    public static boolean isInstalledFromNubia(String pkgName) {
        // Empty names, a failed installer lookup and a null installer all give false.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        String installPkgName = null;
        try {
            installPkgName = AppContext.getApplication().getPackageManager().getInstallerPackageName(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        NeoStoreLog.debugWithTag(" packageName %s \uff0cinstallerPackageName %s", pkgName, installPkgName);
        // Only an installer package name that begins with one of the two prefixes counts.
        if (installPkgName != null && (installPkgName.startsWith("cn.dradaria") || installPkgName.startsWith("com.dradaria"))) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param packageName pkg name
     * @return boolean
     */
    public static boolean isLaunchable(String packageName) {
        Intent it = null;
        try {
            // Launchable means PackageManager returns a launch intent; a thrown exception counts
            // as not launchable.
            it = AppContext.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return it != null;
    }
}
