/*
 * Sends every intent in the user-manual download flow, in two kinds. Three methods ask a service
 * in the app's own package to check the manual version, start the zip download or stop it. They
 * use the application context and setPackage so the intent resolves only inside that package. The
 * other six methods broadcast results with no package set: progress, version found with its size,
 * no new version, version failure, download failure and zip finished. Receivers must match these
 * action strings and extra keys exactly as they are spelled.
 */
package cn.dradaria.fitapp.home.settings.manual.download;

import android.content.Context;
import android.content.Intent;

import cn.dradaria.fitapp.utils.LogUtils;

public class DownloadSendUtil {

    /**
     * Asks the manual service to begin the version check; the result comes back later through one
     * of the broadcasts below.
     */
    public static void requestManualService(Context context) {
        LogUtils.debug("DownloadSendUtil", "getUserManualMsg");
        Intent in = new Intent();
        in.setPackage("cn.dradaria.fitapp");
        in.setAction("wear_download_user_manual_server");
        context.getApplicationContext().startService(in);
    }

    /**
     * Called for each progress step, so receivers may get many broadcasts per download.
     */
    public static void sendDownloadProgress(Context context, int progress) {
        LogUtils.debug("DownloadSendUtil", "downloadingManual");
        Intent in = new Intent();
        in.setAction("wear_downloading_user_manual_zip");
        in.putExtra("user_manual_progress", progress);
        context.sendBroadcast(in);
    }

    /**
     * The size is passed on as the server's text, not parsed into a number.
     */
    public static void sendVersionSuccess(Context context, String fileLen) {
        LogUtils.debug("DownloadSendUtil", "getUserManualVerSuccess");
        Intent in = new Intent();
        in.setAction("wear_download_user_manual_over");
        in.putExtra("file_size", fileLen);
        context.sendBroadcast(in);
    }

    public static void sendNotNewVersion(Context context) {
        LogUtils.debug("DownloadSendUtil", "notNewVersion");
        Intent in = new Intent();
        in.setAction("wear_download_user_manual_not_new_version");
        context.sendBroadcast(in);
    }

    /**
     * The reason travels under the key "manaul_ver_fail", spelled this way.
     */
    public static void sendVersionFailed(Context context, String tip) {
        LogUtils.debug("DownloadSendUtil", "getUserManualVerFailed");
        Intent in = new Intent();
        in.setAction("wear_download_user_manual_version_failed");
        in.putExtra("manaul_ver_fail", tip);
        context.sendBroadcast(in);
    }

    public static void requestZipService(Context context) {
        Intent in = new Intent();
        in.setPackage("cn.dradaria.fitapp");
        in.setAction("wear_download_user_manual_zip_server");
        context.getApplicationContext().startService(in);
    }

    /**
     * The reason travels under "user_manual_failed_reson"; a receiver reading any other spelling
     * gets null.
     */
    public static void sendDownloadFailed(Context context, String tip) {
        Intent in = new Intent();
        in.setAction("wear_download_user_manual_failed");
        in.putExtra("user_manual_failed_reson", tip);
        context.sendBroadcast(in);
    }

    /**
     * Stopping also goes through startService, with its own action, so the service must tell the
     * two actions apart.
     */
    public static void stopZipService(Context context) {
        Intent in = new Intent();
        in.setPackage("cn.dradaria.fitapp");
        in.setAction("wear_download_stop_user_manual_zip_server");
        context.getApplicationContext().startService(in);
    }

    public static void sendZipOver(Context context) {
        Intent in = new Intent();
        in.setAction("wear_download_user_manual_zip_over");
        context.sendBroadcast(in);
    }

}
