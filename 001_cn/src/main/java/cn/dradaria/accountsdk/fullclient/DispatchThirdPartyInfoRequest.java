package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls dispatchThirdPartyInfo with platForm passed last as an int. Strings start null and
 * platForm starts at 0.
 */
class DispatchThirdPartyInfoRequest extends HttpAsyncRequest {
	String openId;
	String accessToken;
	String name;
	String avatar;
	int platForm;

	public CommonResponse fetchResponse() {
		return HttpApis.dispatchThirdPartyInfo(openId, accessToken, name, avatar, platForm);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected DispatchThirdPartyInfoRequest() {
		super(null);
	}
}
