package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.thirdPartyLogin with openId, accessToken and name. All three start null until
 * assigned.
 */
class ThirdPartyLoginRequest extends HttpAsyncRequest {
	String openId;
	String accessToken;
	String name;

	public CommonResponse fetchResponse() {
		return HttpApis.thirdPartyLogin(openId, accessToken, name);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected ThirdPartyLoginRequest() {
		super(null);
	}
}
