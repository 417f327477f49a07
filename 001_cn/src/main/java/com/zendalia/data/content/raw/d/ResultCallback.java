package com.zendalia.data.content.raw.d;

import com.zendalia.data.content.raw.info.ContentInfo;

import java.util.List;

/** Answer of a list request: empty, a plain page, a page with its total and summary, or an error. */
public interface ResultCallback<T> {
	void onStart();

	void onSuccess(long requestId, List<String> keywords, List<T> results);

	void onDetailLoaded(long requestId, boolean hasMore, List<String> keywords, ContentInfo summary, List<T> results);

	void onError(int statusCode, int errorCode, String errorMsg);
}
