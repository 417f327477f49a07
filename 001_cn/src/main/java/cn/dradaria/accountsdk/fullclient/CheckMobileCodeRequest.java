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

	public CommonResponse hasLooper() {
		return HttpApis.checkMobileCode(mobile, mobileCode);
	}

	@Override
	public Object loadData() {
		return hasLooper();
	}

	protected CheckMobileCodeRequest() {
		super(null);
	}
}
