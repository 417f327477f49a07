package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.checkAccountState with account and force. force defaults to false unless it is
 * set.
 */
class CheckAccountStateRequest extends HttpAsyncRequest {
	String account;
	boolean force;

	public CommonResponse fetchResponse() {
		return HttpApis.checkAccountState(account, force);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckAccountStateRequest() {
		super(null);
	}
}
