/*
 * Describes the activation request as a form-encoded POST whose body carries the task's creation
 * time in Unix seconds and the channel id.
 */
package com.zendalia.data.upload.active;

import android.content.Context;

import com.zendalia.net.HttpTask;
import com.zendalia.device.StringEncryptor;
import com.zendalia.device.TagLogger;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class ActiveTask extends HttpTask {

	private static final TagLogger LOG = TagLogger.forTag("HjActiveTask");
	/**
	 * Captured when the task is constructed, not when it is sent, so a delayed send still reports
	 * the creation time.
	 */
	private long timestamp = System.currentTimeMillis() / 1000;

	public ActiveTask(Context ctx) {
		super(ctx, HttpMethod.Post);
	}

	@Override
	protected String getUrl() {
		// The host comes from the hj.report.host system property, falling back to the built-in
		// default, with the path appended.
		return System.getProperty("hj.report.host", "http://data.example") + "/api/sdk/activate?";
	}
	 // HttpPost等实例的头部添加
	@Override
	protected void setRequestHeaders(HttpUriRequest request) {
		request.setHeader("Content-type", "application/x-www-form-urlencoded");
	}
	
	// HttpPost情况下的请求实体类,即post请求参数的设置
	@Override
	protected HttpEntity createEntity() {
		// Builds active_time=<seconds>&channel_id=<id>, appending the values without URL encoding.
		StringBuffer buf = new StringBuffer();
		
		/**
		 * active_time(激活时间, unix时间戳)
		 * channel_id(渠道ID)
		 * 
		 */
		buf.append("active_time").append("=").append(this.timestamp)
		.append("&").append("channel_id").append("=").append(StringEncryptor.getInstance(context).getChannelId());
		
		String result = new String(buf);
		LOG.debug("body=" + result);
		// getBytes uses the platform default charset.
		return new ByteArrayEntity(result.getBytes());
	}

	@Override
	public String getTaskName() {

		return "HjActiveTask";
	}

	@Override
	protected RequestType getUpdateType() {
		return RequestType.updateold;
	}

}
