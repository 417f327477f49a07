package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.checkMobileUser with phone. The listener is null and phone starts null.
 */
class CheckMobileUserRequest extends HttpAsyncRequest {
	String phone;

	public CommonResponse fetchResponse() {
		return HttpApis.checkMobileUser(phone);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckMobileUserRequest() {
		super(null);
	}
}
