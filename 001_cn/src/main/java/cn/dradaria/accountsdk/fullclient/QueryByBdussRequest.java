package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.queryByBduss with bduss. The listener is null and bduss starts null.
 */
class QueryByBdussRequest extends HttpAsyncRequest {
	String bduss;

	public CommonResponse hasLooper() {
		return HttpApis.queryByBduss(bduss);
	}

	@Override
	public Object loadData() {
		return hasLooper();
	}

	protected QueryByBdussRequest() {
		super(null);
	}
}
