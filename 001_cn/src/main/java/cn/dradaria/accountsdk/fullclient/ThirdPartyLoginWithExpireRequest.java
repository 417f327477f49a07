package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls thirdPartyLoginWithExpire. expire is an int that defaults to 0. The other fields start
 * null and are passed in declared order.
 */
class ThirdPartyLoginWithExpireRequest extends HttpAsyncRequest {
	String openId;
	String accessToken;
	String name;
	String avatar;
	String platform;
	int expire;

	public CommonResponse fetchResponse() {
		return HttpApis.thirdPartyLoginWithExpire(openId, accessToken, name, avatar, platform, expire);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected ThirdPartyLoginWithExpireRequest() {
		super(null);
	}
}
