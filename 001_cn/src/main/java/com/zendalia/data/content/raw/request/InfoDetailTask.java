/*
 * Describes the GET for one article. The id is URL-encoded once in the constructor and, with the
 * position, filled into the articleByIdWithFromUrl template. No headers and no body are sent.
 */
package com.zendalia.data.content.raw.request;

import android.content.Context;

import com.zendalia.net.HttpTask;
import com.zendalia.device.ApiUrls;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

class InfoDetailTask extends HttpTask {
	private String encodedId = "1";
	private int position = 0;
	private Context context;
	
	public InfoDetailTask(Context context,String infoId,int position) {
		super(context, HttpMethod.Get);
		// URLEncoder.encode throws NullPointerException on a null id, so infoId must be non-null.
		this.encodedId = URLEncoder.encode(infoId);
		this.context = context;
		this.position = position;
	}

	@Override
	protected void setRequestHeaders(HttpUriRequest request) {

	}
	@Override
	protected String getUrl() {
		return String.format(ApiUrls.articleByIdWithFromUrl, encodedId,position);
	}
	@Override
	protected RequestType getUpdateType() {
		return RequestType.addnew;
	}
	@Override
	protected HttpEntity createEntity() {
		return null;
	}
	@Override
	public String getTaskName() {
		return "HjRequestInfoDetailTask";
	}
}
