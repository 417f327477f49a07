package com.zendalia.net;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * One request of the data client over Apache HttpClient: the subclass gives URL, headers, body
 * and name; {@link #send()} runs it and tells the processor, {@link #execute()} does so on a new
 * thread.
 */
public abstract class HttpTask {

	public enum HttpMethod {
		Get, Post
	}

	/** Whether a queued task of the same name is kept beside this one or replaced. */
	public enum RequestType {
		addnew, updateold
	}

	private static final int TIMEOUT = 30000;

	protected Context context;
	private final HttpMethod method;
	private NetProcessor processor;

	public HttpTask(Context context, HttpMethod method) {
		this.context = context;
		this.method = method;
	}

	protected abstract String getUrl();

	protected abstract void setRequestHeaders(HttpUriRequest request);

	protected abstract HttpEntity createEntity();

	protected abstract RequestType getUpdateType();

	public abstract String getTaskName();

	public void setProcessor(NetProcessor processor) {
		this.processor = processor;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send();
			}
		}, getTaskName()).start();
	}

	/** Sends the request on this thread. */
	public void send() {
		HttpUriRequest request;
		if (method == HttpMethod.Post) {
			HttpPost post = new HttpPost(getUrl());
			HttpEntity entity = createEntity();
			if (entity != null) {
				post.setEntity(entity);
			}
			request = post;
		} else {
			request = new HttpGet(getUrl());
		}
		setRequestHeaders(request);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (processor != null) {
				if (status >= 200 && status < 300) {
					processor.onDataReceived(response);
				} else {
					processor.onErrorReceived(response);
				}
			}
			EntityUtils.consumeQuietly(response.getEntity());
		} catch (IOException e) {
			if (processor != null) {
				processor.onNetworkError();
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
