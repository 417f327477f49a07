package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.modifyUserName with account, userName and pwd. All three start null until
 * assigned.
 */
class ModifyUserNameRequest extends HttpAsyncRequest {
	String account;
	String userName;
	String pwd;

	public CommonResponse fetchResponse() {
		return HttpApis.modifyUserName(account, userName, pwd);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected ModifyUserNameRequest() {
		super(null);
	}
}
