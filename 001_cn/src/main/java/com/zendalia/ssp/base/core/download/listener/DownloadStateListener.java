package com.zendalia.ssp.base.core.download.listener;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;

/** States of one APK download, from start to the app being opened. */
public interface DownloadStateListener {
	void onDownloadStart(DownloadItem item);

	void onDownloaded(DownloadItem item);

	void onDownloadError(DownloadItem item, int status, String msg);

	void onInstalled(DownloadItem item);

	void onOpened(DownloadItem item);
}
