package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.registerWithCode with account and code. The listener is null and both fields
 * start null.
 */
class RegisterWithCodeRequest extends HttpAsyncRequest {
	String account;
	String code;

	public CommonResponse fetchResponse() {
		return HttpApis.registerWithCode(account, code);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected RegisterWithCodeRequest() {
		super(null);
	}
}
