package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls verifyIdentity with account, name, idNumber and a fixed last argument of 1. The strings
 * start null.
 */
class VerifyIdentityRequest extends HttpAsyncRequest {
	String account;
	String name;
	String idNumber;

	public CommonResponse fetchResponse() {
		return HttpApis.verifyIdentity(account, name, idNumber, 1);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected VerifyIdentityRequest() {
		super(null);
	}
}
