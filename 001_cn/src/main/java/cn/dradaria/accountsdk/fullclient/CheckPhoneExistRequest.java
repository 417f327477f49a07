package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.checkPhoneExist with phone. The listener is null and phone starts null.
 */
class CheckPhoneExistRequest extends HttpAsyncRequest {
	String phone;

	public CommonResponse fetchResponse() {
		return HttpApis.checkPhoneExist(phone);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckPhoneExistRequest() {
		super(null);
	}
}
