package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.verifyMobileWithToken with account, mobile, code and token, in that order. All
 * four start null.
 */
class VerifyMobileWithTokenRequest extends HttpAsyncRequest {
	String account;
	String mobile;
	String code;
	String token;

	public CommonResponse fetchResponse() {
		return HttpApis.verifyMobileWithToken(account, mobile, code, token);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected VerifyMobileWithTokenRequest() {
		super(null);
	}
}
