/*
 * Plain serializable record for one available update, filled field by field by
 * UpdateInfoResult.parse, stored by UpdateInfoCollection under its type and id, and logged through
 * toString.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Together with mResType this forms the UpdateInfoCollection key type + "_" + id; for example,
	 * id 42 with type 1 is stored as "1_42".
	 */
	private int mID;
	private int mItemId;
	private String mUpdateTime;
	private String mVersion;
	private String mFileUrl;
	private String mFileMd5;
	/**
	 * UpdateInfoResult.parse sets this only when the server object has from_version_code, so
	 * otherwise it stays null.
	 */
	private String mFromVersion;
	/**
	 * Kept as the string read from to_version_code, not as a number, so comparing versions needs
	 * the caller to convert it.
	 */
	private String mToVersion;
	private long mFileSize;
	private int mResType;
	private String mResName;
	private String mIconUrl;
	/**
	 * UpdateInfoResult.parse reads pay_price as a string and converts it with Float.parseFloat, so
	 * "1.5" becomes 1.5f.
	 */
	private float mPrice;
	private int mPayType;
	/**
	 * UpdateInfoResult.parse does not set this, so entries built there carry null until a caller
	 * calls setResourcePath.
	 */
	private String mResourcePath;
    
    public String getFileMD5() {
		return mFileMd5;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public String getFileUrl() {
		return mFileUrl;
	}

	public String getFromVersion() {
		return mFromVersion;
	}

	public int getID() {
		return mID;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public int getItemID() {
		return mItemId;
	}

	public int getPayType() {
		return mPayType;
	}

	public float getPrice() {
		return mPrice;
	}

	public String getResName() {
		return mResName;
	}

	public int getResType() {
		return mResType;
	}

	public String getResourcePath() {
		return mResourcePath;
	}

	public String getToVersion() {
		return mToVersion;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setFileMD5(String fileMD5) {
		this.mFileMd5 = fileMD5;
	}

	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}

	public void setFileUrl(String fileUrl) {
		this.mFileUrl = fileUrl;
	}

	public void setFromVersion(String fromVersion) {
		this.mFromVersion = fromVersion;
	}

	public void setID(int iD) {
		this.mID = iD;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public void setItemID(int itemID) {
		this.mItemId = itemID;
	}

	public void setPayType(int payType) {
		this.mPayType = payType;
	}

	public void setPrice(float price) {
		this.mPrice = price;
	}

	public void setResName(String resName) {
		this.mResName = resName;
	}

	public void setResType(int resType) {
		this.mResType = resType;
	}

	public void setResourcePath(String resourcePath) {
		this.mResourcePath = resourcePath;
	}

	public void setToVersion(String toVersion) {
		this.mToVersion = toVersion;
	}

	public void setUpdateTime(String updateTime) {
		this.mUpdateTime = updateTime;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}

    /**
     * String fields are quoted and numbers bare, so a null name prints as mResName='null';
     * UpdateInfoRequest logs each received update through this.
     */
    @Override
    public String toString() {
        return "UpdateInfoBean{" +
                "mID=" + mID +
                ", mItemId=" + mItemId +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mFileUrl='" + mFileUrl + '\'' +
                ", mFileMd5='" + mFileMd5 + '\'' +
                ", mFromVersion='" + mFromVersion + '\'' +
                ", mToVersion='" + mToVersion + '\'' +
                ", mFileSize=" + mFileSize +
                ", mResType=" + mResType +
                ", mResName='" + mResName + '\'' +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mPrice=" + mPrice +
                ", mPayType=" + mPayType +
                ", mResourcePath='" + mResourcePath + '\'' +
                '}';
    }
}
