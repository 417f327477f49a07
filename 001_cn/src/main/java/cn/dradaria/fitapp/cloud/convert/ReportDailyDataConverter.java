/*
 * Handles the cloud's reply to a daily health-data report by reading only the code of a
 * BaseResponse. Code 0 gives onSuccess(null). Other codes give onError with getErrorMessage's
 * text, and 1003 is first sent to sendTokenInvalidBroadcast. An empty body reports -1, and
 * exceptions pass the raw body to converCloudRespBase.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;

/**
 * 健康数据上报JSON转换
 */
public class ReportDailyDataConverter extends CloudConverBase {
    private String responseJson;
    private ResultCallback callback;
    private Gson gson11 = new Gson();

    public ReportDailyDataConverter(String json, ResultCallback callback) {
        this.responseJson = json;
        this.callback = callback;
    }

    @Override
    public void convert() {
        if (TextUtils.isEmpty(responseJson)) {
            if (callback != null) {
                callback.onError(-1, getErrorMessage(-1));
            }
            return;
        }
        try {
            // Only the base code is read, so any extra fields in the reply are ignored.
            BaseResponse baseResp
                = gson11.fromJson(responseJson, BaseResponse.class);
            LogUtils.debug("ReportDailyDataConver",
                "conver() reportHealthData code : " + baseResp.getCode());
            if (baseResp.getCode() == 0) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } else {
                // The broadcast happens before and apart from the callback check, so it is still
                // sent when no callback was given.
                if (baseResp.getCode() == 1003) {
                    sendTokenInvalidBroadcast(baseResp.getCode());
                }
                if (callback != null) {
                    callback.onError(baseResp.getCode(),
                        getErrorMessage(baseResp.getCode()));
                }
            }
        } catch (Exception e) {
            LogUtils.error("ReportDailyDataConver",
                "conver() Exception : " + e.getMessage());
            converCloudRespBase(callback, responseJson);
        }
    }
}
