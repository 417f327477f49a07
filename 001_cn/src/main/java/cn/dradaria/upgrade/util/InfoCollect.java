package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import cn.dradaria.upgrade.model.PostApkInfo;

public class InfoCollect {

    /**
     * The installed package's facts; null when the package can't be read.
     */
    public static PostApkInfo getPostApkInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String apkMd5 = info.applicationInfo == null || info.applicationInfo.sourceDir == null
                    ? null : MD5Util.getFileMD5(info.applicationInfo.sourceDir);
            return new PostApkInfo(info.packageName, info.versionCode, info.versionName,
                    apkMd5 == null ? "" : apkMd5, Build.MODEL, Build.VERSION.SDK_INT);
        } catch (Exception e) {
            NuLog.e("InfoCollect", "collect info failed: " + e.getMessage());
            return null;
        }
    }
}
