/*
 * Describes one app as a FileInfo subtype, adding a numeric app id, package and label names,
 * version code and name, a checksum string and a success flag. All are set in the constructor and
 * can be replaced through setters. Because the class is Serializable, every field type here must
 * stay serializable for the whole object to be written.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class AppInfo extends FileInfo implements Serializable{

	/**
	 * A fixed id lets streams written by a compatible build still deserialize; changing it makes
	 * those reads fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 2578875588919208675L;

	private long appId;
	private String pkgName;
	private String labelName;
	private int versionCode;
	private String versionName;
	private String checkSum;
	private boolean success;

	/**
	 * The first seven arguments go to FileInfo unchanged. versionName comes before versionCode
	 * here, unlike the field order, so positional calls must follow this signature.
	 */
	public AppInfo(long sessionId, Action action, String fileName,
			String filePath, String fileSuffix, Long fileSize,
			String mimeType, long appId, String pkgName, String labelName,
			String versionName, int versionCode,
			String checkSum, boolean success) {
		super(sessionId, action, fileName, filePath, fileSuffix, fileSize,
				mimeType);
		this.appId = appId;
		this.pkgName = pkgName;
		this.labelName = labelName;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.checkSum = checkSum;
		this.success = success;
	}

	public long getAppId() {
		return appId;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public String getLabelName() {
		return labelName;
	}
	
	public String getPkgName() {
		return pkgName;
	}
	
	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
	
	/**
	 * Returns the flag as given at construction or by setSuccess; nothing in this class computes
	 * it.
	 */
	public boolean isSuccess() {
		return success;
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
	
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
}
