package com.zendalia.ssp.base.core.report.track;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;

import java.net.HttpURLConnection;

/** Calls one report URL of an ad. */
class ReportAdUrlTask extends AbsNetTask {
	private final String mUrl;

	ReportAdUrlTask(ReqType reqType, String url) {
		super(reqType);
		mUrl = url;
		setGzipRequest(false);
	}

	@Override
	protected String getUrl() {
		return mUrl;
	}

	@Override
	protected byte[] getEntity() {
		return new byte[0];
	}

	@Override
	protected void onAddHeaders(HttpURLConnection conn) {
	}

	@Override
	public String getName() {
		return getClass().getSimpleName() + "  :  " + mUrl;
	}

	@Override
	public LaunchMode getLaunchMode() {
		return LaunchMode.ADD_NEW;
	}
}
