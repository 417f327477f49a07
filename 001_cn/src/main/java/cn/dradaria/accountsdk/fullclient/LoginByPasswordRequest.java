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

	public CommonResponse fetchResponse() {
		return HttpApis.loginByPassword(account, password);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected LoginByPasswordRequest() {
		super(null);
	}
}
