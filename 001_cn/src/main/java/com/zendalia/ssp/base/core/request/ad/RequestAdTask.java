/*
 * Builds the GET request for ads. getUrl encrypts the parameters from AdRequest with AES, using
 * the device cuid as the key, and places the URL-encoded ciphertext into the configured URL
 * template, followed by the common parameters.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdRequest;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

class RequestAdTask extends AbsNetTask {

	private AdParameter parameter;
	
	RequestAdTask(AdParameter adParameter) {
		super(ReqType.Get);
		this.parameter = adParameter;
	}

	@Override
	protected String getUrl()throws UnsupportedEncodingException {
		String encryptAES_p;
		try {
			// If encryption fails, the stack trace is printed and the URL is an empty string.
			encryptAES_p = KeyUtil.encryptAES(CuidUtils.getCuid(), AdRequest.getParams(parameter));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		String url = HttpUrlSetting.getRequestAdUrl();
		return String.format(url, URLEncoder.encode((encryptAES_p),"UTF-8")) + ParameterInfoProducer.appendCommonParameter();
	}

    @Override
    protected byte[] getEntity() {
        // GET requests send no body, so the entity is empty.
        return new byte[0];
    }

    @Override
	public ITask.LaunchMode getLaunchMode() {
		// REPLACE_OLD is the launch mode handed to the scheduler for this task.
		return ITask.LaunchMode.REPLACE_OLD;
	}

	@Override
	public String getName() {
		// The name includes the slot id.
		return this.getClass().getSimpleName() + "  :  " + parameter.adSlotId;
	}

    @Override
    protected void onAddHeaders(HttpURLConnection httpURLConnection) {

    }
}
