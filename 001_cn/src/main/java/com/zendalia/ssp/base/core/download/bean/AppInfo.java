package com.zendalia.ssp.base.core.download.bean;

import com.zendalia.ssp.base.core.download.DownLoadManager;
import com.zendalia.ssp.base.utils.Utils;

/** An app the ad's web page started downloading: its URL and size. */
public class AppInfo {
	private final String mDownloadUrl;
	private final long mSize;

	public AppInfo(String downloadUrl, long size) {
		mDownloadUrl = downloadUrl;
		mSize = size;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	/** Read from the downloaded file; "" or null until it is there. */
	public String getPackageName() {
		DownloadItem item = DownLoadManager.getInstance(null).getDownloadItem(mDownloadUrl);
		return item == null ? null : item.getPackageName(Utils.getContext());
	}
}
