package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.createEmailAccount with email. The listener is null and email starts null.
 */
class CreateEmailAccountRequest extends HttpAsyncRequest {
	String email;

	public CommonResponse fetchResponse() {
		return HttpApis.createEmailAccount(email);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CreateEmailAccountRequest() {
		super(null);
	}
}
