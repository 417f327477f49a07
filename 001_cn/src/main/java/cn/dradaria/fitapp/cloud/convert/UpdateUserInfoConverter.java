/*
 * Handles the cloud's reply to a user-profile update by checking only the code of a BaseResponse.
 * Code 0 gives onSuccess(null), and nothing is written locally. Other codes give onError with
 * getErrorMessage's text, and 1003 is first sent to sendTokenInvalidBroadcast. An empty body
 * reports -1, and exceptions pass the raw body to converCloudRespBase.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;

/**
 * 更新用户信息接口.
 */
public class UpdateUserInfoConverter extends CloudConverBase {
    private String responseJson;
    private ResultCallback callback;
    private Gson gson13 = new Gson();

    public UpdateUserInfoConverter(String json, ResultCallback callback) {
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
            // A body that Gson maps to null makes getCode throw, and the catch path then takes
            // over.
            BaseResponse cloudRespBase = gson13.fromJson(responseJson, BaseResponse.class);
            LogUtils.debug("UpdateUserInfoConver",
                "conver() cloudRespBase code : " + cloudRespBase.getCode());
            if (cloudRespBase.getCode() == 0) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } else {
                if (cloudRespBase.getCode() == 1003) {
                    // The broadcast runs even when the callback is null, because it sits outside
                    // that check.
                    sendTokenInvalidBroadcast(cloudRespBase.getCode());
                }
                if (callback != null) {
                    callback.onError(cloudRespBase.getCode(),
                        getErrorMessage(cloudRespBase.getCode()));
                }
            }
        } catch (Exception e) {
            LogUtils.error("UpdateUserInfoConver",
                "conver() Exception : " + e.getMessage());
            converCloudRespBase(callback, responseJson);
        }
    }
}
