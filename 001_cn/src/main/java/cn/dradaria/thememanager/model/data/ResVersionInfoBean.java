/*
 * Serializable description of one published version of a resource: file and icon download URLs,
 * MD5, size, screenshots, version code, id and name. Every setter returns this, so a bean can be
 * filled in one chained expression, e.g. new
 * ResVersionInfoBean().setVersionId(3).setVersionCode(2).setVersionName("1.2"). Numeric fields
 * read 0 and references read null until set.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;
import java.util.List;

public class ResVersionInfoBean implements Serializable {
    private long createTime;          // 版本上传时间
    private int downloadNum;          // 下载数
    private String fileMD5;           // 资源对应的压缩包文件的MD5
    private long fileSize;            // 资源对应的压缩包文件的大小
    private String fileUrl;           // 资源对应的压缩包的下载URL
    private String iconUrl;           // 资源对应图标的的下载URL
    private String qRCodeURL;           // 二维码图片
    private int screenRatio;          // 屏幕分辨率信息
    /**
     * Serializing the bean also requires this list and its ImageInfo elements to be serializable.
     */
    private List<ImageInfo> screenShotList;     // 图片资源列表
    private String updateDescription; // 版本更新描述
    private int versionCode;          // 版本code
    private int versionId;            // 版本id
    private String versionName;       // 版本名称

    public long getCreateTime() {
        return createTime;
    }

    public int getDownloadNum() {
        return downloadNum;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getQRCodeURL() {
        return qRCodeURL;
    }

    public int getScreenRatio() {
        return screenRatio;
    }

    /**
     * Returns the stored reference itself, so callers can change the bean's list through it.
     */
    public List<ImageInfo> getScreenShotList() {
        return screenShotList;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getVersionId() {
        return versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Setters do no validation; any value, including null or a negative number, is stored as
     * given.
     */
    public ResVersionInfoBean setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public ResVersionInfoBean setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
        return this;
    }

    /**
     * fileMD5 and fileSize are stored independently; nothing here checks them against an actual
     * file.
     */
    public ResVersionInfoBean setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
        return this;
    }

    public ResVersionInfoBean setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public ResVersionInfoBean setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        return this;
    }

    public ResVersionInfoBean setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public ResVersionInfoBean setQRCodeURL(String qRCodeURL) {
        this.qRCodeURL = qRCodeURL;
        return this;
    }

    public ResVersionInfoBean setScreenRatio(int screenRatio) {
        this.screenRatio = screenRatio;
        return this;
    }

    /**
     * The caller's list is stored by reference, so later changes to it show through
     * getScreenShotList.
     */
    public ResVersionInfoBean setScreenShotList(List<ImageInfo> screenShotList) {
        this.screenShotList = screenShotList;
        return this;
    }

    public ResVersionInfoBean setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
        return this;
    }

    public ResVersionInfoBean setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public ResVersionInfoBean setVersionId(int versionId) {
        this.versionId = versionId;
        return this;
    }

    public ResVersionInfoBean setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }
}
