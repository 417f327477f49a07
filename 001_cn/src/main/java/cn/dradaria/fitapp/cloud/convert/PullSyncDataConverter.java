/*
 * Turns the cloud's reply to a health-data pull into a callback result. An empty body reports -1.
 * A parsed CloudListResult with code 0 passes its data to onSuccess. Any other code reports that
 * code with getErrorMessage's text, and 1003 is first sent to sendTokenInvalidBroadcast.
 * Exceptions while parsing send the raw body to converCloudRespBase.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model2.CloudListResult;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;

/**
 * 拉取健康数据JSON转换
 */
public class PullSyncDataConverter extends CloudConverBase {
    private String responseJson;
    private ResultCallback callback;
    private Gson gson9 = new Gson();

    public PullSyncDataConverter(String json, ResultCallback callback) {
        this.responseJson = json;
        this.callback = callback;
    }

    @Override
    public void convert() {
        // The whole raw body is logged before the empty check, so a null body shows up in the log
        // as the text "null".
        LogUtils.infoLong("PullSyncDataConver",
            "conver() pullSyncDataResp jsonConver : " + responseJson);
        if (TextUtils.isEmpty(responseJson)) {
            if (callback != null) {
                callback.onError(-1, getErrorMessage(-1));
            }
            return;
        }
        try {
            CloudListResult pullSyncDataResp
                = gson9.fromJson(responseJson, CloudListResult.class);
            LogUtils.debug("PullSyncDataConver",
                "conver() pullSyncDataResp code : " + pullSyncDataResp.getCode());
            // Only code 0 counts as success. For example, code 1003 both triggers the broadcast
            // and reaches onError.
            if (pullSyncDataResp.getCode() == 0) {
                if (callback != null) {
                    // The decoded data object is passed as it is. It is null when the JSON has no
                    // data field, because Gson leaves absent fields unset.
                    callback.onSuccess(pullSyncDataResp.getData());
                }
            } else {
                if (pullSyncDataResp.getCode() == 1003) {
                    sendTokenInvalidBroadcast(pullSyncDataResp.getCode());
                }
                if (callback != null) {
                    callback.onError(pullSyncDataResp.getCode(),
                        getErrorMessage(pullSyncDataResp.getCode()));
                }
            }
        } catch (Exception e) {
            LogUtils.error("PullSyncDataConver",
                "conver() Exception : " + e.getMessage());
            converCloudRespBase(callback, responseJson);
        }
    }
}
