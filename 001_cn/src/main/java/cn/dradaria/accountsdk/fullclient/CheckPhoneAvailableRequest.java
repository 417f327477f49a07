package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.checkPhoneAvailable with phone. The listener is null and phone starts null.
 */
class CheckPhoneAvailableRequest extends HttpAsyncRequest {
	String phone;

	public CommonResponse fetchResponse() {
		return HttpApis.checkPhoneAvailable(phone);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckPhoneAvailableRequest() {
		super(null);
	}
}
