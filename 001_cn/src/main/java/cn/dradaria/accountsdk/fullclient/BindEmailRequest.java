package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.bindEmail with account and email. The listener is null and both fields start
 * null.
 */
class BindEmailRequest extends HttpAsyncRequest {
	String account;
	String email;

	public CommonResponse fetchResponse() {
		return HttpApis.bindEmail(account, email);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected BindEmailRequest() {
		super(null);
	}
}
