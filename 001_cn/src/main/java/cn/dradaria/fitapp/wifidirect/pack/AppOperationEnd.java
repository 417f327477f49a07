/*
 * Reports the outcome of one app operation as an End message: the app's id, package and label
 * names, size, checksum, version code and name, and a success flag. Unlike AppInfo it carries no
 * file path data, only a plain long size. All values come from the constructor and can be replaced
 * through setters.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class AppOperationEnd extends End implements Serializable {
	
	private static final long serialVersionUID = -7390566330185964278L;
	
	private long appId;
	private String pkgName;
	private String labelName;
	private long size;
	private String checkSum;
	private int versionCode;
	private String versionName;
	private boolean isSuccess;
	
	/**
	 * Argument order puts size before checkSum and versionName before versionCode, so callers
	 * passing values by position must match this exact order. The action is stored both in End's
	 * field and in Pack's.
	 */
	public AppOperationEnd(long sessionId, Action action, long appId, String pkgName, String labelName, long size, String checkSum, String versionName, int versionCode, boolean isSuccess) {
		super(sessionId, action);
		this.appId = appId;
		this.pkgName = pkgName;
		this.labelName = labelName;
		this.size = size;
		this.checkSum = checkSum;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.isSuccess = isSuccess;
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

	public long getSize() {
		return size;
	}

	public int getVersionCode() {
		return versionCode;
	}
	
	public String getVersionName() {
		return versionName;
	}
	
	/**
	 * Mirrors the constructor's isSuccess argument; setSuccess is the only other way to change it.
	 */
	public boolean isSuccess() {
		return isSuccess;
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

	public void setSize(long size) {
		this.size = size;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
