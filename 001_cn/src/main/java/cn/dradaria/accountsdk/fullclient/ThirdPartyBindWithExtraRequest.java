package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls thirdPartyBindWithExtra. Here platform comes before nickname, and extra comes before the
 * int type. Argument order differs from the login variant.
 */
class ThirdPartyBindWithExtraRequest extends HttpAsyncRequest {
	String openId;
	String accessToken;
	String name;
	String avatar;
	String platform;
	String nickname;
	String expire;
	String extra;
	int type;

	public CommonResponse fetchResponse() {
		return HttpApis.thirdPartyBindWithExtra(openId, accessToken, name, avatar, platform, nickname, expire,
				extra, type);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected ThirdPartyBindWithExtraRequest() {
		super(null);
	}
}
