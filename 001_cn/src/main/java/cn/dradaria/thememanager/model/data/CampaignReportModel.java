/*
 * Reports one resource event to the server and checks the server's reply. reportEvent wraps an
 * optional caller callback, so each outcome is both posted on EventBus under the tag and forwarded
 * to that callback: the parsed model on success, a ResultCode on error. parse accepts a reply only
 * when code is 0 and data holds a nonzero integer; everything else becomes a ThemeException.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class CampaignReportModel implements JsonParsable {
    /**
     * The code field from the last parsed reply; zero marks success.
     */
    private int code;

    public static void reportEvent(long targetId,int targetType,int eventPoint,final String tag,final String eventArgs,final ResultCallback callback){
        ResultCallback callbackWrapper = new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                ThemeLog.infoAlways(TAG,"onSuccess: CampaignReportModel success"+o+" tag "+tag);
                // The success object is cast to this class, so a result of any other type would
                // throw ClassCastException here.
                EventBus.getDefault().post((CampaignReportModel) o,tag);
                if (callback!=null){
                    callback.onSuccess(o);
                }
            }

            @Override
            public void onError(ResultCode errorCode, String msg) {
                // A null code is replaced so that neither EventBus subscribers nor the wrapped
                // callback ever receive null.
                if (errorCode == null) {
	                errorCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways(TAG,"onError: errorCode = "+errorCode);
                EventBus.getDefault().post(errorCode, tag);
                if (callback!=null){
                    callback.onError(errorCode,msg);
                }
            }
        };
        ServerRequest.getInstance().reportResourceDownload(targetId,targetType,eventPoint,eventArgs,callbackWrapper);
    }

	@Override
	public void parse(String jsonValue) throws ThemeException {
		String errorPrefix = "Parse EventUpload Result Json Error: ";
		if (TextUtils.isEmpty(jsonValue)) {
			throw ThemeException.exception(ResultCode.NULL_OBJECT, errorPrefix+"null data");
		}
		try {
			JSONObject json = new JSONObject(jsonValue);
			code = json.getInt("code");
			// Example: {"code":0,"data":17} passes. {"code":0} or a data of 0 throws with code 0
			// and "unknown error", since optInt gives 0 for missing or non-numeric data.
			if (code == 0) {
				int articleId = json.optInt("data");
				if (articleId == 0) {
					throw ThemeException.exception(articleId, "unknown error");
				}
			} else {
				String message = json.optString("message");
				errorPrefix = message;
				if(TextUtils.isEmpty(message)){
					message = "unknown error";
				}
				// A nonzero code is carried into the exception with the server's message, or
				// "unknown error" when the message is missing or empty.
				throw ThemeException.exception(code, message);
			}
		} catch (JSONException je){
			throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, errorPrefix + je.getMessage());
		} catch (ThemeException e){
			throw e;
		} catch (Exception e){
			throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, errorPrefix + e.getMessage());
		}
	}
	
	private static final String TAG = "IWebDataModel";
}
