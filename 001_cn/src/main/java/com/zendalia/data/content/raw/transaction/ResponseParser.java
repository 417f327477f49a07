package com.zendalia.data.content.raw.transaction;

import com.zendalia.device.HttpUtils;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/** Reads a content server answer into T, or into the error it carries. */
public abstract class ResponseParser<T> {

	/** The body as T, null when it can't be read. */
	public abstract T parse(HttpResponse response);

	/** The body's error_code and error_msg, null when it has none. */
	public ErrorInfo parseError(HttpResponse response) {
		JSONObject json = HttpUtils.parseResponseJson(response);
		if (json == null || !json.has("error_code")) {
			return null;
		}
		ErrorInfo error = new ErrorInfo();
		error.code = json.optInt("error_code");
		error.message = json.optString("error_msg");
		return error;
	}
}
