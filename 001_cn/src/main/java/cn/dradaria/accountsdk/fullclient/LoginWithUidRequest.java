package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.loginWithUid with seven fields in declared order. loginType defaults to 0, and
 * the strings start null.
 */
class LoginWithUidRequest extends HttpAsyncRequest {
	String account;
	String userName;
	String password;
	String uid;
	String regFT;
	String extra;
	int loginType;

	public CommonResponse fetchResponse() {
		return HttpApis.loginWithUid(account, userName, password, uid, regFT, extra, loginType);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected LoginWithUidRequest() {
		super(null);
	}
}
