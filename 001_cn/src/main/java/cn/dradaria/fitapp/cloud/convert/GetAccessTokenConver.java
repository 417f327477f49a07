/*
 * Parses a token response as an AuthTokenResult and passes its data to the callback when the
 * result code is 0. An empty body is reported as -1. A nonzero code is reported as that code with
 * its mapped message, after a broadcast for 1003. A body that fails to parse goes to
 * converCloudRespBase in the base class.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model2.AuthTokenResult;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;

public class GetAccessTokenConver extends CloudConverBase {
    private Gson parser = new Gson();
    private String json;
    private ResultCallback callback;

    public GetAccessTokenConver(String json, ResultCallback callback) {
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
        try {
            // Uses this class's own Gson rather than the inherited one; both are default
            // instances, so they parse the same way.
            AuthTokenResult resp = parser.fromJson(json, AuthTokenResult.class);
            LogUtils.debug("GetAccessTokenConver", "conver() getAccessTokenResp code : " + resp.getCode());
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
            LogUtils.error("GetAccessTokenConver", "conver() Exception : " + e.getMessage());
            converCloudRespBase(callback, json);
        }
    }
}
