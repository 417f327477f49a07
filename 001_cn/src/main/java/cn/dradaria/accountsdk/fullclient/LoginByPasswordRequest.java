package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.loginByPassword. The listener is null and the fields start null until set.
 */
class LoginByPasswordRequest extends HttpAsyncRequest {
	String account;
	String password;

	public CommonResponse hasLooper() {
		return HttpApis.loginByPassword(account, password);
	}

	@Override
	public Object loadData() {
		return hasLooper();
	}

	protected LoginByPasswordRequest() {
		super(null);
	}
}
