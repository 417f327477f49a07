package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.bindGlobalEmail with account, email and code. The listener is null and the fields
 * start null.
 */
class BindGlobalEmailRequest extends HttpAsyncRequest {
	String account;
	String email;
	String code;

	public CommonResponse fetchResponse() {
		return HttpApis.bindGlobalEmail(account, email, code);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected BindGlobalEmailRequest() {
		super(null);
	}
}
