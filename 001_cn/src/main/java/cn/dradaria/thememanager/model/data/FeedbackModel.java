/*
 * Submits a feedback entry with contact details and parses the reply to learn the id the server
 * assigned. uploadFeedbackInfo posts either the callback's result or the error code to the
 * EventBus under thisTag. parse first rejects a nonzero status code, then reads data.feedback_id
 * into feedbackId, which getFeedbackId exposes.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class FeedbackModel implements JsonParsable{
	/**
	 * Stays 0 until parse or setFeedbackId sets it.
	 */
	private int feedbackId;


    public static void uploadFeedbackInfo(String channel, String content, int feedback_type, final String thisTag, String contact)
    {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel", "uploadFeedbackInfo onSuccess");
                // The result is posted uncast, so subscribers receive whatever object the request
                // layer produced.
                EventBus.getDefault().post(result, thisTag);
            }
            @Override
            public void onError(ResultCode errorCode, String msg) {
                ThemeLog.infoAlways("IWebDataModel", "unloadFeedbackInfo onError errorCode: " + errorCode + ", msg: " + msg);
                // Unlike the favorite calls, a null errorCode is posted as received, with no
                // UNKNOWN_ERROR substitution.
                EventBus.getDefault().post(errorCode, thisTag);
            }
        };
        ServerRequest.getInstance().submitFeedbackWithContact(channel, content, feedback_type, callback, contact);
    }
    public FeedbackModel() {
    }
    /**
     * Get feedbackId
     *
     * @return feedbackId
     */
    public int getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(int id) {
        feedbackId = id;
    }
	@Override
	public void parse(String dataSrc) throws ThemeException {
		if (TextUtils.isEmpty(dataSrc)) {
			throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse  PurchaseHistoryOperate json error: " + "null data");
		}
		try {
			ThemeLog.debug("IWebDataModel", "data: " + dataSrc);
			JSONObject jObj = new JSONObject(dataSrc);
			//根据状态码判断是否请求成功
     		int retCode = jObj.optInt("code");
    		if (retCode != 0) {
    			throw ThemeException.exception(retCode, jObj.optString("message"));
    		}
            // If "data" is missing, optJSONObject returns null and the chained call throws
            // NullPointerException, which the generic catch below reports as UNKNOWN_JSON_ERROR; a
            // missing feedback_id yields 0.
            feedbackId = jObj.optJSONObject("data").optInt("feedback_id");
		} catch (JSONException e) {
			throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse  PurchaseHistoryOperate json error: " + e.getMessage());
		} catch (ThemeException e) {
			// Keeps the server's own code from the status check above instead of rewrapping it.
			throw e;
		} catch (Exception e) {
			throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse  PurchaseHistoryOperate json error: " + e.getMessage());
		}	
	}

}
