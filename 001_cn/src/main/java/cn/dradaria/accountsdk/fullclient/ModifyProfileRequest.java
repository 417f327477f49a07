package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls modifyProfile and sends sex as text through String.valueOf, so 1 becomes "1". Unset, it
 * sends "0".
 */
class ModifyProfileRequest extends HttpAsyncRequest {
	String account;
	String nickname;
	int sex;

	public CommonResponse fetchResponse() {
		return HttpApis.modifyProfile(account, nickname, String.valueOf(sex));
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected ModifyProfileRequest() {
		super(null);
	}
}
