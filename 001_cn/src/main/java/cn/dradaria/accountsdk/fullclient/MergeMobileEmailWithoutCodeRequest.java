package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls mergeMobileEmailWithoutCode and always passes an empty string as the middle argument,
 * between mobile and email.
 */
class MergeMobileEmailWithoutCodeRequest extends HttpAsyncRequest {
	String mobile;
	String email;

	public CommonResponse fetchResponse() {
		return HttpApis.mergeMobileEmailWithoutCode(mobile, "", email);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected MergeMobileEmailWithoutCodeRequest() {
		super(null);
	}
}
