package com.zendalia.data.content.raw.request;

import android.content.Context;

import com.zendalia.data.content.raw.info.ContentItem;
import com.zendalia.data.content.raw.transaction.ResponseParser;
import com.zendalia.device.HttpUtils;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/** Reads a game's cover video: {"info":{"id","title","preview","video_url"}}; null without "info". */
class NewsDetailRequest extends ResponseParser<ContentItem> {

	NewsDetailRequest(Context context) {
	}

	@Override
	public ContentItem parse(HttpResponse response) {
		JSONObject info = HttpUtils.parseResponseJson(response).optJSONObject("info");
		if (info == null) {
			return null;
		}
		ContentItem item = new ContentItem();
		item.id = info.optString("id");
		item.title = info.optString("title");
		item.videoUrl = info.optString("video_url");
		return item;
	}
}
