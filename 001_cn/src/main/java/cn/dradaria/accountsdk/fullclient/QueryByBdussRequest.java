package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.queryByBduss with bduss. The listener is null and bduss starts null.
 */
class QueryByBdussRequest extends HttpAsyncRequest {
	String bduss;

	public CommonResponse fetchResponse() {
		return HttpApis.queryByBduss(bduss);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected QueryByBdussRequest() {
		super(null);
	}
}
