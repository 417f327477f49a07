/*
 * Reads an APK file on disk through PackageManager to expose its label, package name, icon and
 * size, and can check whether the package it declares is already installed. The constructor stores
 * the path and parses the archive at once, so the getters reflect that file once construction
 * returns. If the archive cannot be parsed, every field except the path keeps its default.
 * Equality compares paths ignoring case.
 */
package cn.dradaria.wear.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import cn.dradaria.wear.utils.NeoStoreLog;

import java.io.File;

public class ApkInfo {
	public ApkInfo(String path, Context context) {
		this.path = path;
		parseApk(path, context);
	}

	private String path;
	private Drawable icon;
	private String label;
	private String packageName;
	private long size;
	private int state;

	public boolean isChecked() {
		return state == 1;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public long getSize() {
		return size;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof ApkInfo)) {
			return false;
		}

		ApkInfo s = (ApkInfo) o;
		if (!path.equalsIgnoreCase(s.getPath())) {
			return false;
		}
		return true;
	}

	public String getPath() {
		return path;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	private void parseApk(String path, Context context) {
		PackageManager pm = context.getPackageManager();
		// With flags 0 only basic package info is requested; a null result leaves label,
		// packageName and icon null and size 0.
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, 0);
		if (pkgInfo != null) {
			ApplicationInfo appInfo = pkgInfo.applicationInfo;
			// The archive's ApplicationInfo carries no source paths of its own; pointing both at
			// the file lets getApplicationLabel and loadIcon read the label and icon from the
			// archive.
			appInfo.sourceDir = path;
			appInfo.publicSourceDir = path;
			label = pm.getApplicationLabel(appInfo).toString();
			packageName = appInfo.packageName;
			icon = appInfo.loadIcon(pm);
			this.path = path;
			File file = new File(path);
			try {
				size = file.length();
			} catch (Exception ex) {
				size = 0;
			}
		}
	}
	
	/**
	 * Returns true only when the archive parses and its package is not found among installed
	 * packages; getPackageInfo either throwing or returning null counts as not installed, while an
	 * unparsable archive yields false.
	 */
	public static boolean isNotInstalled(String path, Context context) {
		boolean ret = false;
		PackageManager pm = context.getPackageManager();
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, 0);
		if (pkgInfo == null) {
			NeoStoreLog.debugWithTag("CSCAN", "PackageInfo == null, " + path);
			return ret;
		}
		
		try {
			synchronized (context) {
				PackageInfo pInfo = pm.getPackageInfo(pkgInfo.packageName, PackageManager.GET_ACTIVITIES);
				if (pInfo != null) {
					NeoStoreLog.debugWithTag("CSCAN", "apk installed %s", path);
				} else {
					ret = true;
				}
			}
		} catch (Exception ex) {
			NeoStoreLog.debugWithTag("CSCAN", "apk not install  %s", path);
			ret = true;
		}
		
		return ret;
	}
}
