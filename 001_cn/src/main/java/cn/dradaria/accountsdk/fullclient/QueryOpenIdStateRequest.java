package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.queryOpenIdState with openId and a fixed second argument of 0. openId starts
 * null.
 */
class QueryOpenIdStateRequest extends HttpAsyncRequest {
	String openId;

	public CommonResponse fetchResponse() {
		return HttpApis.queryOpenIdState(openId, 0);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected QueryOpenIdStateRequest() {
		super(null);
	}
}
