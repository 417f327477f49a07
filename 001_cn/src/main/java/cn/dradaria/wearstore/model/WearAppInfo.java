/*
 * Describes one app package for install or uninstall requests. It adds a package name, version
 * name and version code to the file details passed to the AppLog superclass. The constructor
 * forwards the file fields to AppLog and sets only the three package fields. appId, checkSum and
 * labelName stay 0 or null, and result stays false, until their setters are called.
 */
package cn.dradaria.wearstore.model;

import java.io.Serializable;

public class WearAppInfo extends AppLog implements Serializable {
    private static final long serialVersionUID = 2578875588919208675L;

    private long appId;
    private String checkSum;
    private String labelName;

    private String pkgName;
    /**
     * Defaults to false; only setResult changes it.
     */
    private boolean result;
    private String versionName;
    /**
     * Numeric version, kept apart from the display string in versionName.
     */
    private int versionCode;

    public WearAppInfo(String fileName, String localPath, String systemType, Long fileSize, String fileMD5, String pkgName, String versionName, int versionCode) {
        super(fileName, localPath, systemType, fileSize, fileMD5);
        this.pkgName = pkgName;
        this.versionName = versionName;
        this.versionCode = versionCode;

    }

    public long getAppId() {
        return this.appId;
    }

    public String getCheckSum() {
        return this.checkSum;
    }

    public String getLabelName() {
        return this.labelName;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public boolean isResult() {
        return this.result;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
