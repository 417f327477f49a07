/*
 * Holds one installed app's version, name, package, system-or-user flag and sample time, and turns
 * them into a JSON object.
 */
package cn.dradaria.wear.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已安装应用信息
 */
public class InstalledAppInfo {

    /**
     * String fields default to empty and numbers to zero, so toJson writes every key even for
     * fields that were never set.
     */
    private String versionCode = "";
    private String versionName = "";
    private String packageName = "";
    private String appName = "";
    private int userAppFlag = 0;
    private long pollingTime = 0;

    public InstalledAppInfo() {
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setUserAppFlag(int flag) {
        this.userAppFlag = flag;
    }

    public void setPollingTime(long pt) {
        this.pollingTime = pt;
    }

    public void setVersionCode(String vc) {
        this.versionCode = vc;
    }

    /**
     * The version code is written as a string and the user flag as an int. A null string from a
     * setter makes put drop that key. A JSONException is printed and the partly filled object is
     * returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("version_code", this.versionCode);
            json.put("version_name", this.versionName);
            json.put("package_name", this.packageName);
            json.put("app_name", this.appName);
            json.put("is_user_app",this.userAppFlag);
            json.put("polling_time",this.pollingTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setVersionName(String vn) {
        this.versionName = vn;
    }

    public void setPackageName(String pn) {
        this.packageName = pn;
    }

    public void setAppName(String an) {
        this.appName = an;
    }
}
