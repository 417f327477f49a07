/*
 * Calls a web page can make into the app: token, IMEI and nickname getters, an int app status
 * lookup, login, appointment, download, search, open, comment and share actions, statistics
 * reporting, a toast and the version name. Getters hand their result straight back to the caller
 * as a string or int.
 */
package cn.dradaria.wear.viewinterface;

public interface IWebHelper {

    void luckReport(int code, int msgCode, String param);

    String neoStoreGetTokenId();

    String neoStoreGetIMEI();

    String neoStoreGetNickName();

    int neoStoreGetAppStatus(int id, String packageName, int versionCode);

    void neoStoreLogin();

    void neoStoreH5Appoint(int id, int action, int appointState);

    void neoStoreDownloadAppAction(int id, int action, String packageName, String apkUrl, int versionCode, String md5, long size);

    void neoStoreSearch();

    void openApp(int appId, String packageName);

    void neoStoreComment(int id, String packageName);

    void shareApp(int id, String packageName, String imgUrl1, String imgUrl2, String desc, String title);

    void dataStatics(String page_code, String next_page_code, String classifyId);

    void dataStaticsJson(String jsCode, String jsJson);

    void showToast(String message);

    String getVersionName();

}
