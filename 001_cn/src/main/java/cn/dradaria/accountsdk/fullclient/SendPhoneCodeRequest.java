package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.sendPhoneCode with phone. The listener is null and phone starts null.
 */
class SendPhoneCodeRequest extends HttpAsyncRequest {
	String phone;

	public CommonResponse fetchResponse() {
		return HttpApis.sendPhoneCode(phone);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected SendPhoneCodeRequest() {
		super(null);
	}
}
