/*
 * Serializable detail record for one resource version. It holds always-on-display style,
 * time-setting and type codes, file URL, MD5 and size, icon and QR code URLs, screenshots,
 * download count, creation time and version data. Every setter returns this, so a parser can chain
 * calls, and the getters return stored values: null for unset objects, 0 for numbers.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;
import java.util.List;

public class ResDetailInfoBean implements Serializable {
	private int aodStyle;
	private int aodTimeSetting;
	private int aodType;
	private long createTime;
	private int downloadNum;
	private String fileMD5;
	private long fileSize;
	private String fileUrl;
	private String iconUrl;
	private String qRCodeURL;
	private int screenRatio;
	/**
	 * The list reference is stored and returned as given with no copy, so later changes by the
	 * caller show through this bean and the other way round.
	 */
	private List<ImageInfo> screenShotList;
	private String updateDescription;
	/**
	 * versionCode, versionId and versionName are set independently; nothing here keeps them
	 * consistent with one another.
	 */
	private int versionCode;
	private int versionId;
	private String versionName;

	public int getAodStyle() {
		return aodStyle;
	}

	public int getAodTimeSetting() {
		return aodTimeSetting;
	}

	public int getAodType() {
		return aodType;
	}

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
	 * Chaining example: new ResDetailInfoBean().setVersionId(3).setFileSize(1024L) yields one bean
	 * with both fields set.
	 */
	public ResDetailInfoBean setAodStyle(int aodStyle) {
		this.aodStyle = aodStyle;
		return this;
	}

	public ResDetailInfoBean setAodTimeSetting(int aodTimeSetting) {
		this.aodTimeSetting = aodTimeSetting;
		return this;
	}

	public ResDetailInfoBean setAodType(int aodType) {
		this.aodType = aodType;
		return this;
	}

	public ResDetailInfoBean setCreateTime(long createTime) {
		this.createTime = createTime;
		return this;
	}

	/**
	 * The parameter is spelled downLoadNum, which differs from the field downloadNum, so the bare
	 * assignment reaches the field without this.
	 */
	public ResDetailInfoBean setDownloadNum(int downLoadNum) {
		downloadNum = downLoadNum;
		return this;
	}


	public ResDetailInfoBean setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
		return this;
	}

	public ResDetailInfoBean setFileSize(long fileSize) {
		this.fileSize = fileSize;
		return this;
	}

	public ResDetailInfoBean setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
		return this;
	}

	public ResDetailInfoBean setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		return this;
	}

	/**
	 * The parameter qrCodeURL differs in case from the field qRCodeURL, so the bare assignment
	 * writes the field.
	 */
	public ResDetailInfoBean setQRCodeURL(String qrCodeURL) {
		qRCodeURL = qrCodeURL;
		return this;
	}

	public ResDetailInfoBean setScreenRatio(int screenRatio) {
		this.screenRatio = screenRatio;
		return this;
	}

	public ResDetailInfoBean setScreenShotList(List<ImageInfo> screenShotList) {
		this.screenShotList = screenShotList;
		return this;
	}

	public ResDetailInfoBean setUpdateDescription(String updateDescription) {
		this.updateDescription = updateDescription;
		return this;
	}

	public ResDetailInfoBean setVersionCode(int versionCode) {
		this.versionCode = versionCode;
		return this;
	}

	public ResDetailInfoBean setVersionId(int versionId) {
		this.versionId = versionId;
		return this;
	}

	public ResDetailInfoBean setVersionName(String versionName) {
		this.versionName = versionName;
		return this;
	}

}
