package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls thirdPartyLoginWithType. platform comes before nickname and expire, and type is last.
 * Strings start null and type starts at 0.
 */
class ThirdPartyLoginWithTypeRequest extends HttpAsyncRequest {
	String openId;
	String accessToken;
	String name;
	String avatar;
	String platform;
	String nickname;
	String expire;
	int type;

	public CommonResponse fetchResponse() {
		return HttpApis.thirdPartyLoginWithType(openId, accessToken, name, avatar, platform, nickname, expire,
				type);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected ThirdPartyLoginWithTypeRequest() {
		super(null);
	}
}
