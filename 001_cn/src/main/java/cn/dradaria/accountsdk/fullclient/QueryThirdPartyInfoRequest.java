package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.queryThirdPartyInfo with openId and a fixed second argument of 0. openId starts
 * null.
 */
class QueryThirdPartyInfoRequest extends HttpAsyncRequest {
	String openId;

	public CommonResponse fetchResponse() {
		return HttpApis.queryThirdPartyInfo(openId, 0);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected QueryThirdPartyInfoRequest() {
		super(null);
	}
}
