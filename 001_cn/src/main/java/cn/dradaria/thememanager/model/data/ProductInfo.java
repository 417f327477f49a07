/*
 * Describes one downloadable item for display and download: id, name, icon URLs, screenshots,
 * version, file URL, MD5 and size, download count, creation time, a generation record, a QR code
 * URL and a background flag. It is a Serializable bean whose fields are only stored and returned,
 * with no validation or derivation. Serializing it also serializes the GenerationInfo and the
 * screenshot list, so those objects must be serializable too.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;
import java.util.List;

public class ProductInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private int mId;
    private String mItemName;
    private String mIconUrl;
    private int mScreenRatio;
    private String mUpdateDesc;
    private String mFileUrl;
    /**
     * Held by reference: the getter returns and the setter stores the same list object, so changes
     * a caller makes to that list show up here.
     */
    private List<ImageInfo> mScreenShotList;
    private String mVersionName;
    private int mVersionCode;
    private String mFileMD5;
    private long mFileSize;
    private int mDownloadNum;
    private int mCreateTime;
    private GenerationInfo mGeneration;
    private String mQRCodeURL;
    /**
     * Stored as an int, not a boolean; no values are interpreted here.
     */
    private int mIsShowBg;

    private String mIconUrlBg;
    private String mIconUrlBig;

    public ProductInfo() {
        super();
    }


    /**
     * Returns the fixed serialVersionUID of 1; changing that constant makes instances serialized
     * earlier fail to deserialize.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }


    public int getCreateTime() {
        return mCreateTime;
    }

    public int getDownloadNum() {
        return mDownloadNum;
    }

    public String getFileMD5() {
        return mFileMD5;
    }


    public long getFileSize() {
        return mFileSize;
    }

    public String getFileUrl() {
        return mFileUrl;
    }


    public GenerationInfo getGeneration() {
        return mGeneration;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public int getId() {
        return mId;
    }

    public String getItemName() {
        return mItemName;
    }


    public String getQRCodeURL() {
        return mQRCodeURL;
    }

    public int getScreenRatio() {
        return mScreenRatio;
    }

    public List<ImageInfo> getScreenShotList() {
        return mScreenShotList;
    }

    public String getUpdateDesc() {
        return mUpdateDesc;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    /**
     * The getters and setters for the background icon, the big icon and the show-background flag
     * keep the field's m prefix, as in getmIconUrlBg, so callers must use these exact names.
     */
    public String getmIconUrlBg() {
        return mIconUrlBg;
    }

    public String getmIconUrlBig() {
        return mIconUrlBig;
    }

    public int getmIsShowBg() {
        return mIsShowBg;
    }

    public void setCreateTime(int mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public void setDownloadNum(int mDownloadNum) {
        this.mDownloadNum = mDownloadNum;
    }

    public void setFileMD5(String mFileMD5) {
        this.mFileMD5 = mFileMD5;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public void setFileUrl(String mFileUrl) {
        this.mFileUrl = mFileUrl;
    }

    public void setGeneration(GenerationInfo mGeneration) {
        this.mGeneration = mGeneration;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    public void setQRCodeURL(String mQRCodeURL) {
        this.mQRCodeURL = mQRCodeURL;
    }

    public void setScreenRatio(int mScreenRatio) {
        this.mScreenRatio = mScreenRatio;
    }

    public void setScreenShotList(List<ImageInfo> mScreenShotList) {
        this.mScreenShotList = mScreenShotList;
    }

    public void setUpdateDesc(String mUpdateDesc) {
        this.mUpdateDesc = mUpdateDesc;
    }

    public void setVersionCode(int mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public void setVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
    }

    public void setmIconUrlBg(String mIconUrlBg) {
        this.mIconUrlBg = mIconUrlBg;
    }

    public void setmIconUrlBig(String mIconUrlBig) {
        this.mIconUrlBig = mIconUrlBig;
    }

    public void setmIsShowBg(int mIsShowBg) {
        this.mIsShowBg = mIsShowBg;
    }

}
