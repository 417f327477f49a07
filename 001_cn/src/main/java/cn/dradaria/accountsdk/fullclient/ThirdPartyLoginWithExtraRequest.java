package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls thirdPartyLoginWithExtra. Here expire is a String, and nickname comes before expire and
 * platform. type defaults to 0.
 */
class ThirdPartyLoginWithExtraRequest extends HttpAsyncRequest {
	String openId;
	String accessToken;
	String name;
	String avatar;
	String nickname;
	String expire;
	String platform;
	int type;
	String extra;

	public CommonResponse fetchResponse() {
		return HttpApis.thirdPartyLoginWithExtra(openId, accessToken, name, avatar, nickname, expire, platform,
				type, extra);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected ThirdPartyLoginWithExtraRequest() {
		super(null);
	}
}
