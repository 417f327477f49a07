package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.checkMobileCode with mobile and mobileCode. Both start null until the caller
 * assigns them.
 */
class CheckMobileCodeRequest extends HttpAsyncRequest {
	String mobile;
	String mobileCode;

	public CommonResponse fetchResponse() {
		return HttpApis.checkMobileCode(mobile, mobileCode);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckMobileCodeRequest() {
		super(null);
	}
}
