package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.verifyAccountCaptcha with account and captcha. The listener is null and both
 * fields start null.
 */
class VerifyAccountCaptchaRequest extends HttpAsyncRequest {
	String account;
	String captcha;

	public CommonResponse fetchResponse() {
		return HttpApis.verifyAccountCaptcha(account, captcha);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected VerifyAccountCaptchaRequest() {
		super(null);
	}
}
