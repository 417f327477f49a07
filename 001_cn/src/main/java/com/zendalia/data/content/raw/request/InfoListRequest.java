package com.zendalia.data.content.raw.request;

import android.content.Context;

import com.zendalia.data.content.raw.info.HjInfoListItem;
import com.zendalia.data.content.raw.transaction.ResponseParser;
import com.zendalia.device.HttpUtils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads an article page: {"total":n,"has_more":b,"keywords":[..],"summary":{..},"list":[{"id",
 * "title","package_name","preview","ctime"(s),"thumbs":[..]}]}. Null when there is no "list".
 */
class InfoListRequest extends ResponseParser<InfoListResult> {

	InfoListRequest(Context context) {
	}

	@Override
	public InfoListResult parse(HttpResponse response) {
		JSONObject json = HttpUtils.parseResponseJson(response);
		JSONArray list = json.optJSONArray("list");
		if (list == null) {
			return null;
		}
		InfoListResult result = new InfoListResult();
		result.totalCount = json.optLong("total");
		result.hasMore = json.optBoolean("has_more");
		JSONArray keywords = json.optJSONArray("keywords");
		for (int i = 0; keywords != null && i < keywords.length(); i++) {
			result.keywords.add(keywords.optString(i));
		}
		JSONObject summary = json.optJSONObject("summary");
		if (summary != null) {
			result.summary.title = summary.optString("title");
			result.summary.description = summary.optString("description");
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject obj = list.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			HjInfoListItem item = new HjInfoListItem();
			item.id = obj.optString("id");
			item.title = obj.optString("title");
			item.packageName = obj.optString("package_name");
			item.preview = obj.optString("preview");
			item.createTime = obj.optLong("ctime") * 1000;
			JSONArray thumbs = obj.optJSONArray("thumbs");
			for (int j = 0; thumbs != null && j < thumbs.length(); j++) {
				item.thumbs.add(thumbs.optString(j));
			}
			result.items.add(item);
		}
		return result;
	}
}
