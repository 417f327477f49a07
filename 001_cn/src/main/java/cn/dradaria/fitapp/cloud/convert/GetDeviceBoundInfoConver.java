/*
 * Turns a bound-device info response into a CloudDataResult and hands its data to the callback
 * when the result code is 0. Empty bodies, nonzero codes, the 1003 broadcast and parse failures
 * follow the same path as the other converters, with the mapped message from getErrorMessage.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model2.CloudDataResult;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;

public class GetDeviceBoundInfoConver extends CloudConverBase {
    private Gson parser = new Gson();
    private String json;
    private ResultCallback callback;

    public GetDeviceBoundInfoConver(String json, ResultCallback callback) {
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
        // The raw body is logged before parsing, so a body that later fails to parse still shows
        // up in the debug log.
        LogUtils.debug("GetDeviceBoundInfoConver", "conver() CloudDataResult : " + json);
        try {
            CloudDataResult resp = parser.fromJson(json, CloudDataResult.class);
            if (resp.getCode() == 0) {
                if (callback != null) {
                    callback.onSuccess(resp.getData());
                    return;
                }
            } else {
                if (resp.getCode() == 1003) {
                    sendTokenInvalidBroadcast(resp.getCode());
                }
                if (callback != null) {
                    callback.onError(resp.getCode(), getErrorMessage(resp.getCode()));
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.error("GetDeviceBoundInfoConver", "conver() Exception : " + e.getMessage());
            converCloudRespBase(callback, json);
        }
    }
}
