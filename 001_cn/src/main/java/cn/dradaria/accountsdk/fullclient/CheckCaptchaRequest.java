package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.checkCaptcha with captcha. The listener is null and captcha starts null.
 */
class CheckCaptchaRequest extends HttpAsyncRequest {
	String captcha;

	public CommonResponse fetchResponse() {
		return HttpApis.checkCaptcha(captcha);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckCaptchaRequest() {
		super(null);
	}
}
