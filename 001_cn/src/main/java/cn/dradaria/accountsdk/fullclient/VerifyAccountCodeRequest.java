package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.verifyAccountCode with account and code. The listener is null and both fields
 * start null.
 */
class VerifyAccountCodeRequest extends HttpAsyncRequest {
	String account;
	String code;

	public CommonResponse fetchResponse() {
		return HttpApis.verifyAccountCode(account, code);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected VerifyAccountCodeRequest() {
		super(null);
	}
}
