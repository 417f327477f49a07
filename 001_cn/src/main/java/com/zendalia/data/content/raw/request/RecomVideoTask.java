/*
 * Describes the GET for related videos. The video id is URL-encoded once and placed in the
 * videoCoverRecUrl template, with no extra headers and no body.
 */
package com.zendalia.data.content.raw.request;

import android.content.Context;

import com.zendalia.net.HttpTask;
import com.zendalia.device.ApiUrls;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class RecomVideoTask extends HttpTask {
	private String encodedVideoId;

	public RecomVideoTask(Context context, String videoId) {
		super(context, HttpMethod.Get);
		// A null videoId makes URLEncoder.encode throw NullPointerException here.
		this.encodedVideoId = URLEncoder.encode(videoId);
	}

	@Override
	protected void setRequestHeaders(HttpUriRequest request) {
	}

	@Override
	protected String getUrl() {
		return String.format(ApiUrls.videoCoverRecUrl, encodedVideoId);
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
		return "HjRequestRecomVideoTask";
	}
}
