/*
 * Stand-in for the ad network's event reporting (an ad service, not rebuilt here): the store
 * tells it about ad shows, clicks, downloads and installs; nothing is sent.
 */
package cn.dradaria.wear.utils.ad;

public class AdReporter {

    public static void reportAdShow(String packageName, String keyword, String where) {
    }

    public static void reportAdDetailShow(String packageName, String keyword, String where) {
    }

    public static void reportAdClick(String packageName, String keyword, String where) {
    }

    public static void reportAppStartDownload(String packageName, String keyword, String where) {
    }

    public static void reportAppDownloadComplete(String packageName, String keyword, String where) {
    }

    public static void reportAppInstallComplete(String packageName, String keyword, String where) {
    }
}
