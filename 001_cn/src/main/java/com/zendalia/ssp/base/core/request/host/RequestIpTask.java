package com.zendalia.ssp.base.core.request.host;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;

import java.net.HttpURLConnection;

/** Asks the ad server for the IP addresses of the SDK's hosts. */
class RequestIpTask extends AbsNetTask {

	RequestIpTask() {
		super(ReqType.Get);
	}

	@Override
	protected String getUrl() throws Exception {
		return HttpUrlSetting.getRequestIpUrl() + ParameterInfoProducer.appendCommonParameter();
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
		return getClass().getSimpleName();
	}

	@Override
	public LaunchMode getLaunchMode() {
		return LaunchMode.REPLACE_OLD;
	}
}
