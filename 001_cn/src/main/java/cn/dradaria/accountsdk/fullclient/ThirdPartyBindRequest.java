package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.thirdPartyBind with six strings, then the int type. type defaults to 0 and the
 * strings start null.
 */
class ThirdPartyBindRequest extends HttpAsyncRequest {
	String openId;
	String accessToken;
	String name;
	String avatar;
	String platform;
	String nickname;
	int type;

	public CommonResponse fetchResponse() {
		return HttpApis
				.thirdPartyBind(openId, accessToken, name, avatar, platform, nickname, type);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected ThirdPartyBindRequest() {
		super(null);
	}
}
