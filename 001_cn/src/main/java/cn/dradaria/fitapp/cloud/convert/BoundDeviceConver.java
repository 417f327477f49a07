/*
 * Handles a bind-device response: the body is parsed as a CloudEntityResult, code 0 sends its data
 * to onSuccess, and any other code goes to onError with the message from getErrorMessage.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model2.CloudEntityResult;
import cn.dradaria.fitapp.utils.LogUtils;

public class BoundDeviceConver extends CloudConverBase {
    private String json;
    private ResultCallback callback;

    public BoundDeviceConver(String json, ResultCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    public void convert() {
        if (TextUtils.isEmpty(json)) {
            if (callback != null) {
                callback.onError(-1, getErrorMessage(-1));
            }
            return;
        }
        LogUtils.debug("BoundDeviceConver", "conver() boundInfoResp : " + json);
        try {
            // Parses with the Gson inherited from CloudConverBase rather than a parser of its own.
            CloudEntityResult resp = gson.fromJson(json, CloudEntityResult.class);
            if (resp.getCode() == 0) {
                if (callback != null) {
                    callback.onSuccess(resp.getData());
                    return;
                }
            } else {
                // The token-invalid broadcast is sent whether or not a callback is attached.
                if (resp.getCode() == 1003) {
                    sendTokenInvalidBroadcast(resp.getCode());
                }
                if (callback != null) {
                    callback.onError(resp.getCode(), getErrorMessage(resp.getCode()));
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.error("BoundDeviceConver", "conver() Exception : " + e.getMessage());
            // On a parse failure the body is read again as the common response, so its result code
            // alone still decides between onSuccess(null) and onError.
            converCloudRespBase(callback, json);
        }
    }
}
