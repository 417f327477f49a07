package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.queryUidEmail with uid and email. The listener is null and both fields start
 * null.
 */
class QueryUidEmailRequest extends HttpAsyncRequest {
	String uid;
	String email;

	public CommonResponse fetchResponse() {
		return HttpApis.queryUidEmail(uid, email);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected QueryUidEmailRequest() {
		super(null);
	}
}
