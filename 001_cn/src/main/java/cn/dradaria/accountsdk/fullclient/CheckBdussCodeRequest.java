package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.checkBdussCode. bduss and code start null, and bashCode starts at 0.
 */
class CheckBdussCodeRequest extends HttpAsyncRequest {
	String bduss;
	String code;
	int bashCode;

	public CommonResponse fetchResponse() {
		return HttpApis.checkBdussCode(bduss, code, bashCode);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected CheckBdussCodeRequest() {
		super(null);
	}
}
