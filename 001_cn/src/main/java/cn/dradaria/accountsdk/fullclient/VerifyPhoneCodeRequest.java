package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.verifyPhoneCode with account and code. The listener is null and both fields start
 * null.
 */
class VerifyPhoneCodeRequest extends HttpAsyncRequest {
	String account;
	String code;

	public CommonResponse fetchResponse() {
		return HttpApis.verifyPhoneCode(account, code);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected VerifyPhoneCodeRequest() {
		super(null);
	}
}
