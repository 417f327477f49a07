/*
 * Plain holder for one scanned app: display fields (name, description, package, version name,
 * icon), the store's AppInfoBean, the virusList of NBVirusInfo entries and an int status. Setters
 * store whatever they get, null included, and getters return the same references; nothing is
 * validated or derived.
 */
package cn.dradaria.wear.model;

import android.graphics.drawable.Drawable;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.scan.NBVirusInfo;

import java.util.List;

public class AppScanInfo {
	private String appName;
	private String description;
	private String packageName;
	private Drawable icon;
	private String versionName;
	private AppInfoBean appInfo;
	private List<NBVirusInfo> virusList;
	/**
	 * A bare int; no constants for it are defined here.
	 */
	private int status;
	
	public Drawable getIcon() {
		return icon;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	public void setAppInfo(AppInfoBean appInfo) {
		this.appInfo = appInfo;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public void setVirusList(List<NBVirusInfo> virusList) {
		this.virusList = virusList;
	}

	public String getAppName() {
		return appName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	public String getVersionName() {
		return versionName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
	public List<NBVirusInfo> getVirusList() {
		return virusList;
	}

	public int getStatus() {
		return status;
	}

	public AppInfoBean getAppInfo() {
		return appInfo;
	}
}
