package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.checkAccountToken with account and token. The listener is null and both fields
 * start null.
 */
class CheckAccountTokenRequest extends HttpAsyncRequest {
	String account;
	String token;

	public CommonResponse fetchResponse() {
		return HttpApis.checkAccountToken(account, token);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckAccountTokenRequest() {
		super(null);
	}
}
