/*
 * Wraps the server calls that list, add and remove favorites, and parses a favorites page into a
 * list model. Each static method builds a ResultCallback, hands it to the ServerRequest singleton,
 * and reports the outcome by posting to the EventBus under the caller's tag: a FavoriteCollection
 * or Boolean true on success, a ResultCode on failure. Subscribers therefore tell success from
 * failure by the type of the posted object. parse fills the total and the item list held by the
 * list-model base class.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class FavoriteCollection extends ListDataModel<FavoriteModel, FavoriteModel> implements JsonParsable{
	
	/**
	 * Results arrive asynchronously through the callback, so the caller has to be subscribed under
	 * thisTag to receive them. cacheType is forwarded to the request and also echoed in both log
	 * lines.
	 */
	public static void getFavoriteLists(final String thisTag, String userId, ResourceType resType, int offset, int orientation, final int cacheType, String extra)
	{
		
		ResultCallback callback = new ResultCallback() {			
			@Override
			public void onSuccess(Object result) {
				ThemeLog.debug("FavoriteCollection", "getFavoriteLists  success cacheType:" + cacheType);
				// The cast means the request layer has to deliver a parsed FavoriteCollection
				// here; any other type would throw ClassCastException inside the callback.
				EventBus.getDefault().post((FavoriteCollection)result, thisTag);
			}			
			@Override
			public void onError(ResultCode errorCode, String msg) {
				// A null code is replaced with UNKNOWN_ERROR, so the toString call in the log and
				// the posted event never see null.
				errorCode = ((errorCode == null) ? ResultCode.UNKNOWN_ERROR : errorCode);
				ThemeLog.infoAlways("FavoriteCollection", "getFavoriteLists fail cacheType " + cacheType + ", code = " + errorCode.toString() + "; msg = " + msg);
				EventBus.getDefault().post(errorCode, thisTag);
			}
		};
		ServerRequest.getInstance().getVarietyListByToken(userId, resType, offset, orientation, callback, cacheType, extra);
	}
	
	public static void getFavoriteLists(final String thisTag, String userId, ResourceType resType, int offset, int orientation, String extra)
	{
		// Convenience overload that passes cacheType 0.
		getFavoriteLists(thisTag, userId, resType, offset, orientation, 0, extra);
	}
	
	public static void collectRes(final String thisTag, String userId, List<Integer> idList, ResourceType type, String extra)
	{
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(Object result) {				
				ThemeLog.debug("FavoriteCollection", "collectRes  success");
				// Success carries no payload of its own; subscribers get Boolean true, the same
				// event unCollectRes posts.
				EventBus.getDefault().post(Boolean.valueOf(true), thisTag);
			}			
			@Override
			public void onError(ResultCode errorCode, String msg) {
				errorCode = ((errorCode == null) ? ResultCode.UNKNOWN_ERROR : errorCode);				
				ThemeLog.infoAlways("FavoriteCollection", "collectRes fail code = " + errorCode.toString() + "; msg = " + msg);				
				EventBus.getDefault().post(errorCode, thisTag);
			}
		};
		ServerRequest.getInstance().collectResources(userId, idList, type, callback, extra);
	}
	
	public static void unCollectRes(final String thisTag, String userId, List<Integer> idList, ResourceType type, String extra)
	{
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(Object result) {				
				ThemeLog.debug("FavoriteCollection", "unCollectRes  success");
				EventBus.getDefault().post(Boolean.valueOf(true), thisTag);
			}		
			@Override
			public void onError(ResultCode errorCode, String msg) {
				errorCode = ((errorCode == null) ? ResultCode.UNKNOWN_ERROR : errorCode);	
				ThemeLog.infoAlways("FavoriteCollection", "unCollectRes " + " fail, code = " + errorCode.toString() + "; msg = " + msg);
				EventBus.getDefault().post(errorCode, thisTag);
			}
		};
		ServerRequest.getInstance().unCollectResources(userId, idList, type, callback, extra);
	}

	@Override
	public void parse(String dataSrc) throws ThemeException {
		if (TextUtils.isEmpty(dataSrc)) {
			// Null or empty input fails with NULL_OBJECT before any JSON work.
			throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse AdItem collection json error: " + "null data");
		}
		try {
			JSONObject jResData = new JSONObject(dataSrc);
			// optInt yields 0 when "total" is missing or not numeric, so an absent total reads as
			// zero rather than as an error.
			setTotal(jResData.optInt("total"));
			setDataCollection(ParseUtil.parseFavoriteList(jResData));
		} catch (JSONException e) {
			throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse AdItem collection json error: " + e.getMessage());
		} catch (ThemeException e) {
			throw e;
		} catch (Exception e) {
			throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse AdItem collection json error: " + e.getMessage());
		}
	}

	@Override
	public void setDataCollection(List<FavoriteModel> promotions) {
		// A null list leaves the current contents untouched; otherwise init() runs first and each
		// element is appended in order, so an empty list still goes through init().
		if (promotions != null) {
			init();
			for(FavoriteModel cp: promotions)
			{
				mList.add(cp);
			}
		}
	}
}
