package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;

import java.net.HttpURLConnection;

/** Fetches one URL (e.g. a click URL that resolves to the real download, or an ad's report URL). */
public class RequestUrlTask extends AbsNetTask {
	private final String mUrl;

	public RequestUrlTask(ReqType reqType, String url) {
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
