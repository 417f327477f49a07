/*
 * Interprets the cloud's reply to a health-data push. Only the code of the decoded
 * CloudEmptyResult is used. Code 0 gives onSuccess(null), and any other code gives onError with
 * getErrorMessage's text, with 1003 first passed to sendTokenInvalidBroadcast. An empty body
 * reports -1, and a parse failure hands the raw body to converCloudRespBase.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model2.CloudEmptyResult;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;

/**
 * 上传健康数据JSON转换
 */
public class PushSyncDataConverter extends CloudConverBase {
    private String responseJson;
    private ResultCallback callback;
    private Gson gson10 = new Gson();

    public PushSyncDataConverter(String json, ResultCallback callback) {
        this.responseJson = json;
        this.callback = callback;
    }

    @Override
    public void convert() {
        // TextUtils.isEmpty treats both null and "" as empty, so neither one reaches Gson.
        if (TextUtils.isEmpty(responseJson)) {
            if (callback != null) {
                callback.onError(-1, getErrorMessage(-1));
            }
            return;
        }
        try {
            CloudEmptyResult pushSyncDataResp
                = gson10.fromJson(responseJson, CloudEmptyResult.class);
            LogUtils.debug("PushSyncDataConver",
                "conver() pushSyncDataResp code : " + pushSyncDataResp.getCode());
            if (pushSyncDataResp.getCode() == 0) {
                if (callback != null) {
                    // Success carries no payload, so callers get null here and must not expect
                    // data from this request.
                    callback.onSuccess(null);
                }
            } else {
                if (pushSyncDataResp.getCode() == 1003) {
                    sendTokenInvalidBroadcast(pushSyncDataResp.getCode());
                }
                if (callback != null) {
                    callback.onError(pushSyncDataResp.getCode(),
                        getErrorMessage(pushSyncDataResp.getCode()));

                }
            }
        } catch (Exception e) {
            LogUtils.error("PushSyncDataConver",
                "conver() Exception : " + e.getMessage());
            converCloudRespBase(callback, responseJson);
        }
    }
}
