package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.queryByBdussFlag with bduss and a fixed flag of 1. Nothing else varies.
 */
class QueryByBdussFlagRequest extends HttpAsyncRequest {
	String bduss;

	public CommonResponse fetchResponse() {
		return HttpApis.queryByBdussFlag(bduss, 1);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected QueryByBdussFlagRequest() {
		super(null);
	}
}
