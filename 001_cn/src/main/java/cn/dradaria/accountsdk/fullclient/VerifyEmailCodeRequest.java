package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.verifyEmailCode with bduss, email and emailCode. Fields start null until
 * assigned.
 */
class VerifyEmailCodeRequest extends HttpAsyncRequest {
	String bduss;
	String email;
	String emailCode;

	public CommonResponse fetchResponse() {
		return HttpApis.verifyEmailCode(bduss, email, emailCode);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected VerifyEmailCodeRequest() {
		super(null);
	}
}
