package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.ValueResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls queryThirdPartyAction with platForm as an int third argument. It returns a ValueResponse,
 * and platForm defaults to 0.
 */
class QueryThirdPartyActionRequest extends HttpAsyncRequest {
	String openId;
	String accessToken;
	int platForm;
	String name;
	String avatar;
	String nickname;

	public ValueResponse fetchResponse() {
		return HttpApis.queryThirdPartyAction(openId, accessToken, platForm, name, avatar, nickname);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected QueryThirdPartyActionRequest() {
		super(null);
	}
}
