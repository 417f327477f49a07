package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.checkEmailUsable with email. The listener is null and email starts null.
 */
class CheckEmailUsableRequest extends HttpAsyncRequest {
	String email;

	public CommonResponse fetchResponse() {
		return HttpApis.checkEmailUsable(email);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckEmailUsableRequest() {
		super(null);
	}
}
