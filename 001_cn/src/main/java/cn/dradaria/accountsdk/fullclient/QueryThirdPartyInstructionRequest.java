package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.ValueResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls queryThirdPartyInstruction with platForm as an int third argument, after openId and
 * accessToken. It returns a ValueResponse, and tag is last.
 */
class QueryThirdPartyInstructionRequest extends HttpAsyncRequest {
	String openId;
	String accessToken;
	int platForm;
	String name;
	String avatar;
	String nickname;
	String tag;

	public ValueResponse fetchResponse() {
		return HttpApis.queryThirdPartyInstruction(openId, accessToken, platForm, name, avatar, nickname, tag);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected QueryThirdPartyInstructionRequest() {
		super(null);
	}
}
