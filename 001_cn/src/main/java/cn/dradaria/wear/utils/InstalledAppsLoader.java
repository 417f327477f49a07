/*
 * Builds a snapshot of the apps that have a launcher entry. It queries every activity that answers
 * MAIN/LAUNCHER and sorts the results by display label. It then looks up each owning package's
 * version and system flag and turns each result into an InstalledAppInfo.
 */
package cn.dradaria.wear.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class InstalledAppsLoader {
    public static ArrayList<InstalledAppInfo> getInstalledApps(Context context) {
        NeoStoreLog.errorWithTag("AppListInfo", "getAppInstalledInfos()");

        long startTime = Calendar.getInstance().getTimeInMillis();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pManager = context.getPackageManager();
        //查询所有启动入口并按显示名称排序
        List<ResolveInfo> appInfos = null;
        try {
            // Results are per launcher activity, so a package with several launcher activities
            // yields several entries. If sorting throws, the unsorted list from the query is still
            // used.
            appInfos = pManager.queryIntentActivities (intent, 0);
            Collections.sort(appInfos, new ResolveInfo.DisplayNameComparator(pManager));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A failed query or an empty result returns null rather than an empty list, so callers
        // must check for null.
        if (null != appInfos) {
            int size = appInfos.size();

            if (size > 0) {
                ArrayList<InstalledAppInfo> infos = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    ResolveInfo reInfo = appInfos.get(i);

                    if (null == reInfo) {
                        continue;
                    }

                    ActivityInfo actInfo = reInfo.activityInfo;
                    if (actInfo == null) {
                        continue;
                    }

                    String packageName = actInfo.packageName;
                    String appName = "";
                    int versionCode = 0;
                    String versionName = "";

                    PackageInfo packageInfo = null;
                    try {
                        // If the label or package lookup fails, the entry is still added with an
                        // empty name or version name and version code 0. A label failure skips the
                        // package lookup as well.
                        appName = reInfo.loadLabel(pManager).toString();

                        packageInfo = pManager.getPackageInfo(packageName, 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (packageInfo != null) {
                        versionName = packageInfo.versionName;
                        versionCode = packageInfo.versionCode;
                    }

                    // 1 marks a non-system app, and 0 marks one that carries FLAG_SYSTEM.
                    int isUserApp = (actInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? 1 : 0;

                    // Each entry is stamped with the time it was built, not the start of the scan.
                    long pollingTime = Calendar.getInstance().getTimeInMillis();

                    InstalledAppInfo installedAppInfo = new InstalledAppInfo();
                    installedAppInfo.setVersionCode(String.valueOf(versionCode));
                    installedAppInfo.setVersionName(versionName);
                    installedAppInfo.setPackageName(packageName);
                    installedAppInfo.setAppName(appName);
                    installedAppInfo.setUserAppFlag(isUserApp);
                    installedAppInfo.setPollingTime(pollingTime);

                    infos.add(installedAppInfo);
                }
                // The logged count is the size of the query result, including any entries skipped
                // above.
                NeoStoreLog.infoWithTag("AppListInfo", "getAppInstalledInfos->花时：" + (Calendar.getInstance().getTimeInMillis() - startTime) + " 共" + size);

                return infos;
            }
        }


        return null;
    }

}
