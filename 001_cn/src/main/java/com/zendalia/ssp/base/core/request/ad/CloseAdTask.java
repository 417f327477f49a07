package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/** Posts one ad-close report as JSON. */
class CloseAdTask extends AbsNetTask {
	private final AdCloseParameter mParameter;

	CloseAdTask(AdCloseParameter parameter) {
		super(ReqType.Post);
		mParameter = parameter;
	}

	@Override
	protected String getUrl() throws Exception {
		return HttpUrlSetting.getCloseAdUrl() + ParameterInfoProducer.appendCommonParameter();
	}

	@Override
	protected byte[] getEntity() {
		try {
			return AdCloseRequest.getParams(mParameter).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}

	@Override
	protected void onAddHeaders(HttpURLConnection conn) {
	}

	@Override
	public String getName() {
		return getClass().getSimpleName() + "  :  " + mParameter.adSlotId;
	}

	@Override
	public LaunchMode getLaunchMode() {
		return LaunchMode.ADD_NEW;
	}
}
