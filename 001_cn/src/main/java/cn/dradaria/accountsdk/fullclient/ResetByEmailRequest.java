package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.resetByEmail with account, email, code and token. All four start null until set.
 */
class ResetByEmailRequest extends HttpAsyncRequest {
	String account;
	String email;
	String code;
	String token;

	public CommonResponse fetchResponse() {
		return HttpApis.resetByEmail(account, email, code, token);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected ResetByEmailRequest() {
		super(null);
	}
}
