/*
 * Builds the POST for the daily activity report, whose form body carries the failure count kept by
 * FailTimeCache.
 */
package com.zendalia.data.starttime;

import android.content.Context;

import com.zendalia.net.HttpTask;
import com.zendalia.data.failcount.FailTimeCache;
import com.zendalia.device.TagLogger;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class SendStartTimeTask extends HttpTask {
	private final static TagLogger logger = TagLogger.forTag("HjSendStartTimeTask");
	private Context context;

	public SendStartTimeTask(Context context) {
		super(context, HttpMethod.Post);
		this.context = context;
	}

	@Override
	protected String getUrl() {
		// The host can be overridden with the hj.report.host system property; otherwise the
		// built-in host is used.
		return System.getProperty("hj.report.host", "http://data.gamedata.example") + "/api/sdk/reportactive?";
	}

	@Override
	protected void setRequestHeaders(HttpUriRequest request) {
		request.setHeader("Content-type", "application/x-www-form-urlencoded");
	}

	@Override
	protected HttpEntity createEntity() {
		FailTimeCache cache = new FailTimeCache(context);
		// Taking the count resets it to 0 when the body is built, so it is cleared whether or not
		// the send succeeds. For example, 2 failures give "fail_cnt=2".
		int failTime = cache.takeFailCount();
		String params = new StringBuffer().append("fail_cnt=").append(failTime).toString();
		return new ByteArrayEntity(params.getBytes());
	}

	@Override
	protected RequestType getUpdateType() {
		return RequestType.updateold;
	}

	@Override
	public String getTaskName() {
		return "HjSendStartTimeTask";
	}
}
