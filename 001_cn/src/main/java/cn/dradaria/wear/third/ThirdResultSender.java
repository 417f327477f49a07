/*
 * Builds and sends the result broadcasts of the third-party services, each under a fixed action
 * with the caller's package as its target. An empty pkg leaves the intent without a package, so
 * install and query results then reach any matching receiver, while the download result is not
 * sent at all.
 */
package cn.dradaria.wear.third;

import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;

/**
 * Description:负责发送三种服务返回结果的广播
 */

public class ThirdResultSender {

    public static void sendInstallResult(String pkg, int result, int failReason, String resultList) {
        Intent resultIntent = new Intent();
        if (!TextUtils.isEmpty(pkg)) {
            resultIntent.setPackage(pkg);
        }
        resultIntent.setAction("neostore.downloadmanager.CREATE.RESULT");
        resultIntent.putExtra("result", result);
        resultIntent.putExtra("errorCode", failReason);
        // The list extra is added only when non-empty, so failure replies carry just result and
        // errorCode.
        if (!TextUtils.isEmpty(resultList)) {
            resultIntent.putExtra("resultList", resultList);
        }
        AppContext.getApplication().sendBroadcast(resultIntent);

    }

    public static void sendDownloadResult(String pkg, int result, String packageName) {
        if (!TextUtils.isEmpty(pkg)) {
            Intent result_Intent = new Intent();
            result_Intent.setPackage(pkg);
            result_Intent.setAction("neostore.downloadmanager.DOWNLOAD.RESULT");
            result_Intent.putExtra("result", result);
            result_Intent.putExtra("packageName", packageName);
            AppContext.getApplication().sendBroadcast(result_Intent);
        }
    }


    public static void sendQueryResult(String pkg, int result, String packageName, String info) {
        Intent resultIntent = new Intent();
        if (!TextUtils.isEmpty(pkg)) {
            resultIntent.setPackage(pkg);
        }
        resultIntent.setAction("neostore.querymanager.QUERY.RESULT");
        resultIntent.putExtra("result", result);
        resultIntent.putExtra("packageName", packageName);
        // appInfo is present only for found apps, where it holds the JSON built by
        // AppQueryManagerService.
        if (!TextUtils.isEmpty(info)) {
            resultIntent.putExtra("appInfo", info);
        }

        AppContext.getApplication().sendBroadcast(resultIntent);

    }
}
