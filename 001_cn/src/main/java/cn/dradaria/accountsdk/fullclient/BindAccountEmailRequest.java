package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.bindAccountEmail with account. The listener is null and account starts null.
 */
class BindAccountEmailRequest extends HttpAsyncRequest {
	String account;

	public CommonResponse fetchResponse() {
		return HttpApis.bindAccountEmail(account);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected BindAccountEmailRequest() {
		super(null);
	}
}
