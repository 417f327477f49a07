package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.checkResetEmail with email. The listener is null and email starts null.
 */
class CheckResetEmailRequest extends HttpAsyncRequest {
	String email;

	public CommonResponse fetchResponse() {
		return HttpApis.checkResetEmail(email);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckResetEmailRequest() {
		super(null);
	}
}
