package cn.dradaria.thememanager.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * Class for theme version.
 */
public class ThemeVersion implements Serializable{
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The m id. */
    private int mID;
    
    /** The m version name. */
    private String mVersionName;
    
    /** The m version code. */
    private int mVersionCode;
    
    /** The m theme bean. */
    private ThemeBean mThemeBean;
    
    /** The m file url. */
    private String mFileUrl;
    
    /** The m file md5. */
    private String mFileMD5;
    
    /** The m file size. */
    private long mFileSize;
    
    /** The m screen ratio. */
    private int mScreenRatio;
    
    /** The m icon url. */
    private String mIconUrl;
    
    /** The m create time. */
    private int mCreateTime;
    
    /** The m update desc. */
    private String mUpdateDesc;
    
    /** The m download num. */
    private int mDownloadNum;
    
    /** The m item name. */
    private String mItemName;
    
    /** The m screen shot list. */
    private List<ImageInfo> mScreenShotList;
    
    /** The m qR code url. */
    private String mQRCodeURL;
    
    /** The m generation. */
    private GenerationInfo mGeneration;
    
    /**
     * Gets the creates the time.
     *
     * @return the creates the time
     */
    public int getCreateTime() {
        // Returned as stored. The unit of this value is not set by this class.
        return mCreateTime;
    }
    
    /**
     * Gets the download num.
     *
     * @return the download num
     */
    public int getDownloadNum() {
        return mDownloadNum;
    }
    
    /**
     * Gets the file md5.
     *
     * @return the file md5
     */
    public String getFileMD5() {
        return mFileMD5;
    }
    
    /**
     * Gets the file size.
     *
     * @return the file size
     */
    public long getFileSize() {
        return mFileSize;
    }
    
    /**
     * Gets the file url.
     *
     * @return the file url
     */
    public String getFileUrl() {
        return mFileUrl;
    }
    
    /**
     * Gets the generation.
     *
     * @return the generation
     */
    public GenerationInfo getGeneration() {
        // Never returns null. When no generation is set, it returns a new empty GenerationInfo
        // that is not stored. Changes to that default are lost unless it is passed to
        // setGeneration.
        if (mGeneration != null) {
            return mGeneration;
        } else {
            return new GenerationInfo();
        }
    }
    
    /**
     * Gets the id.
     *
     * @return the id
     */
    public int getID() {
        return mID;
    }
    
    /**
     * Gets the icon url.
     *
     * @return the icon url
     */
    public String getIconUrl() {
        return mIconUrl;
    }
    
    /**
     * Gets the item name.
     *
     * @return the item name
     */
    public String getItemName() {
        return mItemName;
    }
    
    /**
     * Gets the qR code url.
     *
     * @return the qR code url
     */
    public String getQRCodeURL() {
        return mQRCodeURL;
    }
    
    /**
     * Gets the screen ratio.
     *
     * @return the screen ratio
     */
    public int getScreenRatio() {
        return mScreenRatio;
    }
    
    /**
     * Gets the screen shot list.
     *
     * @return the screen shot list
     */
    public List<ImageInfo> getScreenShotList() {
        // Returns the stored list itself, not a copy, so changes through it change this object.
        // Null if never set.
        return mScreenShotList;
    }
    
    /**
     * Gets the theme bean.
     *
     * @return the theme bean
     */
    public ThemeBean getThemeBean() {
        return mThemeBean;
    }

    /**
     * Gets the update desc. Null if never set.
     */
    public String getUpdateDesc() {
        return mUpdateDesc;
    }
    
    /**
     * Gets the version code.
     *
     * @return the version code
     */
    public int getVersionCode() {
        // Version code and version name are separate fields. Nothing here keeps them consistent
        // with each other.
        return mVersionCode;
    }
    
    /**
     * Gets the version name.
     *
     * @return the version name
     */
    public String getVersionName() {
        return mVersionName;
    }
    
    /**
     * Sets the creates the time.
     *
     * @param mCreateTime the new creates the time
     */
    public void setCreateTime(int mCreateTime) {
        this.mCreateTime = mCreateTime;
    }
    
    /**
     * Sets the download num.
     *
     * @param mDownloadNum the new download num
     */
    public void setDownloadNum(int mDownloadNum) {
        this.mDownloadNum = mDownloadNum;
    }
    
    /**
     * Sets the file md5.
     *
     * @param mFileMD5 the new file md5
     */
    public void setFileMD5(String mFileMD5) {
        this.mFileMD5 = mFileMD5;
    }
    
    /**
     * Sets the file size.
     *
     * @param mFileSize the new file size
     */
    public void setFileSize(long mFileSize) {
        this.mFileSize = mFileSize;
    }
    
    /**
     * Sets the file url.
     *
     * @param mFileUrl the new file url
     */
    public void setFileUrl(String mFileUrl) {
        this.mFileUrl = mFileUrl;
    }
    
    /**
     * Sets the generation.
     *
     * @param mGeneration the new generation
     */
    public void setGeneration(GenerationInfo mGeneration) {
        // Passing null makes getGeneration hand out a fresh default again.
        this.mGeneration = mGeneration;
    }
    
    /**
     * Sets the id.
     *
     * @param mID the new id
     */
    public void setID(int mID) {
        this.mID = mID;
    }
    
    /**
     * Sets the icon url.
     *
     * @param mIconUrl the new icon url
     */
    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }
    
    /**
     * Sets the item name.
     *
     * @param mItemName the new item name
     */
    public void setItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    /**
     * Sets the qR code url.
     *
     * @param mQRCodeURL the new qR code url
     */
    public void setQRCodeURL(String mQRCodeURL) {
        this.mQRCodeURL = mQRCodeURL;
    }
    
    /**
     * Sets the screen ratio.
     *
     * @param mScreenRatio the new screen ratio
     */
    public void setScreenRatio(int mScreenRatio) {
        this.mScreenRatio = mScreenRatio;
    }
    
    /**
     * Sets the screen shot list.
     *
     * @param mScreenShotList the new screen shot list
     */
    public void setScreenShotList(List<ImageInfo> mScreenShotList) {
        // Keeps the caller's list reference, so later changes the caller makes to the list show up
        // here.
        this.mScreenShotList = mScreenShotList;
    }
    
    /**
     * Sets the theme bean.
     *
     * @param mThemeBean the new theme bean
     */
    public void setThemeBean(ThemeBean mThemeBean) {
        // Serializing this object also writes the theme bean, the generation and each screenshot
        // ImageInfo. Each must be Serializable, or null, for writeObject to succeed.
        this.mThemeBean = mThemeBean;
    }
    
    /**
     * Sets the update desc.
     *
     * @param mUpdateDesc the new update desc
     */
    public void setUpdateDesc(String mUpdateDesc) {
        this.mUpdateDesc = mUpdateDesc;
    }
    
    /**
     * Sets the version code.
     *
     * @param mVersionCode the new version code
     */
    public void setVersionCode(int mVersionCode) {
        this.mVersionCode = mVersionCode;
    }
    
    /**
     * Sets the version name.
     *
     * @param mVersionName the new version name
     */
    public void setVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
    }
}
