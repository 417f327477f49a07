package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.modifyName with account, name and type. type defaults to 0 and the strings start
 * null.
 */
class ModifyNameRequest extends HttpAsyncRequest {
	String account;
	String name;
	int type;

	public CommonResponse fetchResponse() {
		return HttpApis.modifyName(account, name, type);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected ModifyNameRequest() {
		super(null);
	}
}
