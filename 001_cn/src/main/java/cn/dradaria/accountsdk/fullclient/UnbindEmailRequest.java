package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.unbindEmail with account, email and code. The listener is null and the fields
 * start null.
 */
class UnbindEmailRequest extends HttpAsyncRequest {
	String account;
	String email;
	String code;

	public CommonResponse fetchResponse() {
		return HttpApis.unbindEmail(account, email, code);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected UnbindEmailRequest() {
		super(null);
	}
}
