package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

import java.io.File;

/**
 * Calls HttpApis.uploadAvatar with account and file. Both start null, and file is passed as it
 * stands.
 */
class UploadAvatarRequest extends HttpAsyncRequest {
	String account;
	File file;

	public CommonResponse fetchResponse() {
		return HttpApis.uploadAvatar(account, file);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected UploadAvatarRequest() {
		super(null);
	}
}
