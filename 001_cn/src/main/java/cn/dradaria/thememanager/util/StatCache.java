/*
 * Buffers view statistics in four SparseArrays keyed by an integer id, one array per report kind,
 * and hands each array to ReportManager.uploadStatData under its own numeric category (5, 6, 7 or
 * 8). Each save method builds a JSON string, stores it as the name of a FileSizeBean whose size is
 * the caller's viewCount, and puts it under the id. Upload methods pass the live array, and
 * nothing here clears it, so entries stay buffered across uploads. A JSONException is logged and
 * that record is dropped.
 */
package cn.dradaria.thememanager.util;

import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.thememanager.model.business.ReportManager;
import cn.dradaria.thememanager.model.data.FileSizeBean;

public class StatCache {
	private static final String TAG = "ax";
	private SparseArray<FileSizeBean> varietyData;  //各种详情页浏览
	private SparseArray<FileSizeBean> eventData;    //活动上报
	private SparseArray<FileSizeBean> bannerData;   //banner上报
	private SparseArray<FileSizeBean> rankData;     //排行榜上报

	{
		varietyData = new SparseArray<FileSizeBean>();
		eventData = new SparseArray<FileSizeBean>();
		bannerData = new SparseArray<FileSizeBean>();
		rankData = new SparseArray<FileSizeBean>();
	}

	public void saveVarietyData(final int resId, final String resName, final String varietyType, final long viewCount) {
		try {
			FileSizeBean fileSize = new FileSizeBean();
			JSONObject jsmonObject = new JSONObject();
			jsmonObject.put("variety_type", varietyType);
			// res_id is written as a string through "" + concatenation, while view_count is always
			// the number 1; the real count travels separately in the bean's size.
			jsmonObject.put("res_id", "" + resId);
			jsmonObject.put("res_name", resName);
			jsmonObject.put("view_count", 1);
			fileSize.setName(jsmonObject.toString());
			fileSize.setSize(viewCount);
			// SparseArray.put replaces any entry with the same key, so a second save for one resId
			// keeps only the newest name and count.
			varietyData.put(resId, fileSize);
		} catch (JSONException e) {
			ThemeLog.error(TAG, "saveData  JSONException:" + e.getMessage());
		}
	}

	public void uploadVariety() {
		// The array itself is passed, not a copy, so saves made later are visible to whatever
		// ReportManager holds.
		ReportManager.uploadStatData(5, varietyData);
	}

	public void saveBannerData(final int resId, final String resName, final long viewCount) {
		try {
			FileSizeBean fileSize = new FileSizeBean();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("banner_res_id", "" + resId);
			jsonObj.put("banner_res_name", resName);
			jsonObj.put("view_count", 1);
			fileSize.setName(jsonObj.toString());
			fileSize.setSize(viewCount);
			bannerData.put(resId, fileSize);
		} catch (JSONException e) {
			ThemeLog.error(TAG, "saveEventData  JSONException:" + e.getMessage());
		}
	}

	public void uploadBanner() {
		ReportManager.uploadStatData(7, bannerData);
	}

	/**
	 * 事件详情
	 */
	public void saveBannerEvent(final int bannerId, final int pos, final String bannerName,
			final long viewCount, final String event) {
		try {
			FileSizeBean fileSize = new FileSizeBean();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("pos", pos);
			jsonObj.put("banner_res_id", "" + bannerId);
			jsonObj.put("banner_res_name", bannerName);
			jsonObj.put("banner_page_type", event);
			jsonObj.put("view_count", 1);
			fileSize.setName(jsonObj.toString());
			fileSize.setSize(viewCount);
			// Keyed by bannerId alone, so two positions or event types for the same banner
			// overwrite each other.
			eventData.put(bannerId, fileSize);
		} catch (JSONException e) {
			ThemeLog.error(TAG, "saveEventData  JSONException:" + e.getMessage());
		}
	}
	
	public void uploadEvent() {
		ReportManager.uploadStatData(6, eventData);
	}

	/**
	 * 排行榜
	 * 
	 * @param rankPos
	 *            位置
	 */
	public void saveRankData(final int rankId, final int rankPos, final String pos, final String resId,
			final long viewCount) {
		try {
			FileSizeBean fileSize = new FileSizeBean();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("rank_type", pos);
			jsonObj.put("rank_ID", resId);
			jsonObj.put("pos", "" + rankPos);
			// Unlike res_id in the other records, rank_res_id is stored as a JSON number, while
			// pos is stored as a string.
			jsonObj.put("rank_res_id", rankId);
			jsonObj.put("view_count", 1);
			fileSize.setName(jsonObj.toString());
			fileSize.setSize(viewCount);
			rankData.put(rankId, fileSize);
		} catch (JSONException e) {
			ThemeLog.error(TAG, "saveData  JSONException:" + e.getMessage());
		}
	}

	public void uploadRank() {
		ReportManager.uploadStatData(8, rankData);
	}
}
