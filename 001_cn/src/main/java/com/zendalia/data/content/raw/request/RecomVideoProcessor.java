/*
 * Requests the videos related to one video id and reports the parsed ContentItem to an
 * InfoCallback. createTask builds a RecomVideoTask, and responses are parsed by NewsDetailRequest.
 * Every callback does nothing until setListener has been called.
 */
package com.zendalia.data.content.raw.request;

import android.content.Context;

import com.zendalia.net.HttpTask;
import com.zendalia.data.content.raw.transaction.AsyncRequest;
import com.zendalia.data.content.raw.transaction.ErrorInfo;
import com.zendalia.data.content.raw.transaction.ResponseParser;
import com.zendalia.data.content.raw.d.InfoCallback;
import com.zendalia.data.content.raw.info.ContentItem;
import com.zendalia.device.AppLog;

import org.apache.http.HttpResponse;

/**
 * 相关视频列表
 * 
 */
public class RecomVideoProcessor extends AsyncRequest<ContentItem> {
	private Context context = null;
	private String videoId;
	private InfoCallback listener = null;

	public RecomVideoProcessor(Context context, String videoId) {
		// Keeping the application context avoids holding a short-lived one for the life of the
		// request.
		this.context = context.getApplicationContext();
		this.videoId = videoId;
	}

	@Override
	protected HttpTask createTask() {
		return new RecomVideoTask(context, videoId);
	}

	public void setListener(InfoCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		if (null != listener) {
			ContentItem info = parser.parse(response);
			if (null != info) {
				// A parsed item goes to onItem. A null result means parsing failed, and it is
				// reported with the HTTP status and the parse error code.
				listener.onItem(info);
			} else {
				listener.onError(response.getStatusLine().getStatusCode(), AppLog.ERROR_CODE_PARSE, AppLog.ERROR_MSG_PARSE);
			}
		}
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		if (null != listener) {
			ErrorInfo errorInfo = parser.parseError(response);
			if (null != errorInfo) {
				// Server error details win over the generic request code when the parser can read
				// them.
				listener.onError(response.getStatusLine().getStatusCode(), errorInfo.code, errorInfo.message);
			} else {
				listener.onError(response.getStatusLine().getStatusCode(), AppLog.ERROR_CODE_REQUEST, AppLog.ERROR_MSG_REQUEST);
			}
		}
	}

	@Override
	public void onNetworkError() {
		if (null != listener) {
			// Status 0 marks that no HTTP response arrived.
			listener.onError(0, AppLog.ERROR_CODE_REQUEST, AppLog.ERROR_MSG_REQUEST);
		}
	}

	@Override
	protected ResponseParser createParser() {
		return new NewsDetailRequest(context);
	}

}
