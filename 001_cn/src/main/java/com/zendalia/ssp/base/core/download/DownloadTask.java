package com.zendalia.ssp.base.core.download;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;

import java.net.HttpURLConnection;

/** GETs one download, from the bytes already on disk onwards. */
class DownloadTask extends AbsNetTask {
	private final DownloadItem mItem;

	DownloadTask(DownloadItem item) {
		super(ReqType.Get);
		mItem = item;
		setGzipRequest(false);
	}

	@Override
	protected String getUrl() {
		return mItem.getDownLoadUrl();
	}

	@Override
	protected byte[] getEntity() {
		return new byte[0];
	}

	@Override
	protected void onAddHeaders(HttpURLConnection conn) {
		if (mItem.getLocalFileSize() > 0) {
			conn.setRequestProperty("Range", "bytes=" + mItem.getLocalFileSize() + "-");
		}
	}

	@Override
	public String getName() {
		return getClass().getSimpleName() + "  :  " + mItem.getDownLoadUrl();
	}

	@Override
	public LaunchMode getLaunchMode() {
		return LaunchMode.REPLACE_OLD;
	}
}
