/*
 * Sends feedback images to the server and validates the server's reply. uploadFeedbackImage starts
 * the upload and only logs the outcome. Unlike the other models here, it posts no EventBus event,
 * so nothing is delivered back to the caller. parse checks the reply's status code and keeps no
 * data.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class FeedbackImageModel implements JsonParsable {
    /**
     * thisTag is passed to uploadFeedback as its last argument; the callback itself does not use
     * it.
     */
    public static void uploadFeedbackImage(List<String> images, int feedbackId, String channel, String thisTag)
    {

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel", "uploadFeedbackImage onSuccess");
            }
            @Override
            public void onError(ResultCode errorCode, String msg) {
                // errorCode is not replaced when null, so a null code is logged as the text null.
                ThemeLog.infoAlways("IWebDataModel", "unloadFeedbackImage onError errorCode: " + errorCode + ", msg: " + msg);
            }
        };
        ServerRequest.getInstance().uploadFeedback(feedbackId, images, callback, thisTag);
    }
    /**
     * Empty constructor; parse stores nothing, so an instance carries no state.
     */
    public FeedbackImageModel() {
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
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse  PurchaseHistoryOperate json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse  PurchaseHistoryOperate json error: " + e.getMessage());
        }
    }
}
