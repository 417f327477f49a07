/*
 * Turns an article-detail JSON response into a ContentItem. readInfo returns null for an empty
 * body, bad JSON or a missing "info" key. Otherwise it hands the whole object to parseInfo, which
 * fills the item from "info" plus the "rec" and "videoRec" arrays.
 */
package com.zendalia.data.content.raw.request;

import android.text.TextUtils;

import com.zendalia.data.content.raw.transaction.ResponseParser;
import com.zendalia.data.content.raw.info.ContentItem;
import com.zendalia.data.content.raw.info.HjInfoListItem;
import com.zendalia.device.HttpUtils;
import com.zendalia.device.TagLogger;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InfoDetailParser extends ResponseParser {

	/**
	 * Returns a ContentItem even when a required field is missing. The JSONException stops filling
	 * at that field, so earlier fields stay set and later ones, including the lists, keep their
	 * defaults.
	 */
	private static ContentItem parseInfo(JSONObject infoJson) {
		ContentItem info = new ContentItem();
		try {
			JSONObject obj = infoJson.getJSONObject("info");
			info.title = obj.getString("title");
			info.content = obj.getString("content");
			info.source = obj.getString("source");				
			info.sourceUrl = obj.getString("source_url");
			info.typeTag = obj.getString("type_tag");
			// Keywords are separated by a pipe, e.g. "news|game" becomes ["news", "game"].
			info.keywords = obj.getString("keywords").split("\\|");
			// ctime is in seconds, and multiplying by 1000 gives milliseconds, e.g. 1500000000
			// becomes 1500000000000.
			info.createTime = obj.getLong("ctime")*1000;
			info.viewCount = obj.getInt("v_cnt");
			info.approvalCount = obj.getInt("approval_cnt");
			
			JSONArray jsonRecommands = infoJson.getJSONArray("rec");
			info.recommends = new ArrayList<HjInfoListItem>();
			for (int i = 0; i < jsonRecommands.length(); i++) {
				HjInfoListItem item = new HjInfoListItem();
				JSONObject temp = jsonRecommands.getJSONObject(i);
				item.id = temp.getString("id");
				item.title = temp.getString("title");
				// package_name is optional per item: a missing value is caught here, so the item
				// is still added with only its id and title.
				try {
					item.packageName = temp.getString("package_name");
				} catch (Exception e) {
					if(TagLogger.isEnabled()){
						e.printStackTrace();
					}
				}
				info.recommends.add(item);
			}
			JSONArray jsonVideoRecommands = infoJson.getJSONArray("videoRec");
			info.videoRecommends = new ArrayList<HjInfoListItem>();
			for (int i = 0; i < jsonVideoRecommands.length(); i++) {
				HjInfoListItem item = new HjInfoListItem();
				JSONObject temp = jsonVideoRecommands.getJSONObject(i);
				item.id = temp.getString("id");
				item.title = temp.getString("title");
				// preview is optional in the same way, so a video item without it is still added.
				try {
					item.preview = temp.getString("preview");
				} catch (Exception e) {
					if(TagLogger.isEnabled()){
						e.printStackTrace();
					}
				}
				info.videoRecommends.add(item);
			}
		} catch (JSONException e) {
			if(TagLogger.isEnabled()){
				e.printStackTrace();
			}
		}
		return info;
	}
	
	public ContentItem readInfo(HttpResponse response) {
		String string = HttpUtils.readResponseString(response);
		if (TextUtils.isEmpty(string)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(string);
			if (json.has("info")) {
				return parseInfo(json);
			}
		} catch (JSONException e) {
			if(TagLogger.isEnabled())
				e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object parse(HttpResponse response) {
		return readInfo(response);
	}

}
