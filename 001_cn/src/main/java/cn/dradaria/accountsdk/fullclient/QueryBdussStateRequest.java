package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.queryBdussState with bduss and a fixed second argument of 1. bduss starts null.
 */
class QueryBdussStateRequest extends HttpAsyncRequest {
	String bduss;

	public CommonResponse fetchResponse() {
		return HttpApis.queryBdussState(bduss, 1);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected QueryBdussStateRequest() {
		super(null);
	}
}
