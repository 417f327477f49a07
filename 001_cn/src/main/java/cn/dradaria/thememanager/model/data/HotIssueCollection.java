/*
 * Holds a list of HotIssue items and fetches them from the server. loadHotIssueList asks
 * ServerRequest for a configuration selected by key, and forwards whatever its callback receives
 * to EventBus subscribers registered under eventId: the result object on success, the ResultCode
 * on failure. parse turns a JSON response into HotIssue items through ParseUtil and stores them
 * with setDataCollection.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class HotIssueCollection extends ListDataModel<HotIssue, HotIssue> implements JsonParsable {

	/**
	 * Returns at once without waiting for the request; callers subscribe to eventId to receive
	 * either the success object or the error ResultCode.
	 */
	public static void loadHotIssueList(final String eventId, String key) {

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(Object o) {
				ThemeLog.debug("IWebDataModel", "getHotIssueList onSuccess");
				EventBus.getDefault().post(o, eventId);
			}

			@Override
			public void onError(ResultCode error, String msg) {
				ThemeLog.debug("IWebDataModel", "getHotIssueList onSuccess");
				EventBus.getDefault().post(error, eventId);
			}
		};
		ServerRequest.getInstance().getMineConfig(callback, key);
	}

	@Override
	public void setDataCollection(List<HotIssue> dataCollection) {
		// A null list leaves the current contents alone; otherwise init() runs first and then each
		// item is appended to mList in order.
		if (null != dataCollection) {
			init();
			for (HotIssue info : dataCollection) {
				mList.add(info);
			}
		}
	}

	@Override
	public void parse(String jsonData) throws ThemeException {
		if (TextUtils.isEmpty(jsonData)) {
			String errMsg = "Parse  PurchaseHistoryOperate json error: " + "null data";
			throw ThemeException.exception(ResultCode.NULL_OBJECT,
					errMsg);
		}

		try {
			ThemeLog.debug("IWebDataModel", "data: " + jsonData);
			JSONObject resultJson = new JSONObject(jsonData);
			int code = resultJson.optInt("code");
			// A non-zero "code" field is a server-side failure and becomes a ThemeException
			// carrying that code and the response's "message" text.
			if (0 != code) {
				throw ThemeException.exception(code,
						resultJson.optString("message"));
			}
			JSONArray json = resultJson.optJSONArray("data");

			List<HotIssue> dataCollection;
			// An empty array skips setDataCollection, so items stored by an earlier parse stay in
			// place.
			if (json.length() > 0) {
				dataCollection = ParseUtil.parseHotIssueArray(json);
				setDataCollection(dataCollection);
			}
		} catch (JSONException e) {
			throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
					"Parse  PurchaseHistoryOperate json error: " + e.getMessage());
		} catch (ThemeException exp) {
			throw exp;
		} catch (Exception e) {
			throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
					"Parse  PurchaseHistoryOperate json error: " + e.getMessage());
		}
	}

}
