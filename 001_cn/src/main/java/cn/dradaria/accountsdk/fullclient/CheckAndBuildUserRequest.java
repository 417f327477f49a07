package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.ValueResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls checkAndBuildUser with account, email, pwd and code. It returns a ValueResponse, not a
 * CommonResponse.
 */
class CheckAndBuildUserRequest extends HttpAsyncRequest {
	String account;
	String email;
	String pwd;
	String code;

	public ValueResponse fetchResponse() {
		return HttpApis.checkAndBuildUser(account, email, pwd, code);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckAndBuildUserRequest() {
		super(null);
	}
}
