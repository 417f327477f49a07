package com.zendalia.data.content.raw.d;

import com.zendalia.data.content.raw.info.ContentItem;

/** Answer of a single-item request (a game's video). */
public interface InfoCallback {
	void onItem(ContentItem item);

	void onError(int statusCode, int errorCode, String errorMsg);
}
