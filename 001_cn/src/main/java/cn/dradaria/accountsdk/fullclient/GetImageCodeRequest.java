package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.ImageCodeResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

/**
 * Calls HttpApis.getImageCode. type and length default to 0 unless they are set before running.
 */
class GetImageCodeRequest extends HttpAsyncRequest {
	int type;
	int length;

	public ImageCodeResponse fetchResponse() {
		return HttpApis.getImageCode(type, length);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected GetImageCodeRequest() {
		super(null);
	}
}
