package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.verifyEmailWithAccount with account, email and code. All three start null until
 * assigned.
 */
class VerifyEmailWithAccountRequest extends HttpAsyncRequest {
	String account;
	String email;
	String code;

	public CommonResponse fetchResponse() {
		return HttpApis.verifyEmailWithAccount(account, email, code);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected VerifyEmailWithAccountRequest() {
		super(null);
	}
}
