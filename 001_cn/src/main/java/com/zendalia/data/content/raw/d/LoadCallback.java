package com.zendalia.data.content.raw.d;

/** Answer of a detail request. */
public interface LoadCallback<T> {
	void onSuccess(T result);

	void onError(int statusCode, int errorCode, String errorMsg);
}
