package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.checkAccountExists with account. The listener is null and account starts null.
 */
class CheckAccountExistsRequest extends HttpAsyncRequest {
	String account;

	public CommonResponse fetchResponse() {
		return HttpApis.checkAccountExists(account);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckAccountExistsRequest() {
		super(null);
	}
}
