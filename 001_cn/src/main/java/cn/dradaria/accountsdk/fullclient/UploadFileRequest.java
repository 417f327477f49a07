package cn.dradaria.accountsdk.fullclient;

import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;

import java.io.File;

/**
 * Calls HttpApis.uploadFile with account and file. Both start null, and file is passed as it
 * stands.
 */
class UploadFileRequest extends HttpAsyncRequest {
	String account;
	File file;

	public CommonResponse fetchResponse() {
		return HttpApis.uploadFile(account, file);
	}

	@Override
	public Object loadData() {
		return fetchResponse();
	}

	protected UploadFileRequest() {
		super(null);
	}
}
