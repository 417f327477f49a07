package com.zendalia.ssp.base.core.download.listener;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;

/** Progress of one {@link com.zendalia.ssp.base.core.download.DownloadProcessor}. */
public interface DownloadListener {
	void onStart(DownloadItem item);

	void onProcessing(DownloadItem item);

	void onStop(DownloadItem item);

	void onFinish(DownloadItem item);

	void onError(DownloadItem item, int errorCode, String errorMsg);
}
