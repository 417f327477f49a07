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

	public CommonResponse hasLooper() {
		return HttpApis.mergeMobileEmailWithoutCode(mobile, "", email);
	}

	@Override
	public Object loadData() {
		return hasLooper();
	}

	protected MergeMobileEmailWithoutCodeRequest() {
		super(null);
	}
}
