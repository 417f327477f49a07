package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.requestPhoneCode with phone. The listener is null and phone starts null.
 */
class RequestPhoneCodeRequest extends HttpAsyncRequest {
	String phone;

	public CommonResponse fetchResponse() {
		return HttpApis.requestPhoneCode(phone);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected RequestPhoneCodeRequest() {
		super(null);
	}
}
