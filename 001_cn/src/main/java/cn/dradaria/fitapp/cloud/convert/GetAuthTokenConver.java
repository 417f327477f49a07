package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.model.AuthTokenData;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Converts an auth-token body into an AuthTokenData and passes it to the callback.
 */
public class GetAuthTokenConver extends CloudConverBase {
    private Gson parser = new Gson();
    private String json;
    private ResultCallback callback;

    public GetAuthTokenConver(String json, ResultCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    public void convert() {
        // An empty or null body is reported as -1.
        if (TextUtils.isEmpty(json)) {
            if (callback != null) {
                callback.onError(-1, getErrorMessage(-1));
            }
            return;
        }
        try {
            // This response has no result code wrapper, it is parsed directly. The token server
            // answers an error as {errcode, errmsg} instead, and that code is reported.
            JsonObject body = parser.fromJson(json, JsonObject.class);
            int errcode = body != null && body.has("errcode") ? body.get("errcode").getAsInt() : 0;
            if (errcode != 0) {
                if (callback != null) {
                    callback.onError(errcode, getErrorMessage(errcode));
                }
                return;
            }
            AuthTokenData tokenInfo = parser.fromJson(json, AuthTokenData.class);
            // Gson returns null for a body that is only a JSON null. That case is reported as
            // 1000.
            if (tokenInfo != null) {
                if (callback != null) {
                    callback.onSuccess(tokenInfo);
                    return;
                }
            } else if (callback != null) {
                callback.onError(1000, getErrorMessage(1000));
                return;
            }
        } catch (Exception e) {
            LogUtils.error("GetAccessTokenConver", "conver() Exception : " + e.getMessage());
            // If parsing fails, the body is tried as a coded response, so a server error body
            // still reports its code.
            converCloudRespBase(callback, json);
        }
    }
}
