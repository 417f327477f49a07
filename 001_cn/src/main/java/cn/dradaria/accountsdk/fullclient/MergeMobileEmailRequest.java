package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.mergeMobileEmail with mobile, mobileCode and email. Fields start null and are
 * passed as they stand.
 */
class MergeMobileEmailRequest extends HttpAsyncRequest {
	String mobile;
	String mobileCode;
	String email;

	public CommonResponse fetchResponse() {
		return HttpApis.mergeMobileEmail(mobile, mobileCode, email);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected MergeMobileEmailRequest() {
		super(null);
	}
}
