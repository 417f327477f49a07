package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.checkBindUser with account and type. type defaults to 0 unless it is set.
 */
class CheckBindUserRequest extends HttpAsyncRequest {
	String account;
	int type;

	public CommonResponse fetchResponse() {
		return HttpApis.checkBindUser(account, type);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckBindUserRequest() {
		super(null);
	}
}
