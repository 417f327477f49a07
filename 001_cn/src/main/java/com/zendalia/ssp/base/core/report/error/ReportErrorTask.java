package com.zendalia.ssp.base.core.report.error;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/** Posts one error report (JSON) to the given URL. */
class ReportErrorTask extends AbsNetTask {
	private final String mUrl;
	private final String mJson;

	ReportErrorTask(String url, String json) {
		super(ReqType.Post);
		mUrl = url;
		mJson = json;
	}

	@Override
	protected String getUrl() {
		return mUrl;
	}

	@Override
	protected byte[] getEntity() {
		try {
			return mJson == null ? new byte[0] : mJson.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}

	@Override
	protected void onAddHeaders(HttpURLConnection conn) {
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public LaunchMode getLaunchMode() {
		return LaunchMode.ADD_NEW;
	}
}
