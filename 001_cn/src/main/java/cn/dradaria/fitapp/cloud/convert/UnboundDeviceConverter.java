/*
 * Interprets the cloud's reply to unbinding a band. An empty body reports -1. Otherwise the body
 * is logged and decoded as a BaseResponse. Code 0 or 2006 counts as success: the per-user sync
 * flag in preferences is removed and onSuccess(null) runs. Other codes reach onError, with 1003
 * also sent to sendTokenInvalidBroadcast. Exceptions pass the raw body to converCloudRespBase.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import com.google.gson.Gson;

/**
 * 手环解绑数据JSON转换.
 */
public class UnboundDeviceConverter extends CloudConverBase {
    private String responseJson;
    private ResultCallback callback;
    private Gson gson12 = new Gson();

    public UnboundDeviceConverter(String json, ResultCallback callback) {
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
        // Unlike the pull converter, the raw body is logged only after the empty check has passed.
        LogUtils.debug("UnboundDeviceConver",
            "conver() cloudRespBase : " + responseJson);
        try {
                BaseResponse cloudRespBase
                    = gson12.fromJson(responseJson, BaseResponse.class);
                // Code 2006 is handled exactly like 0. The removed key is the user id followed by
                // the constant, so user id "42" gives "42SYNC_NEW_BAND_KEY".
                if (cloudRespBase.getCode() == 0
                    || 2006
                        == cloudRespBase.getCode()) {
                    // 清除当前用户的新手环同步标记.
                    PreferenceUtils.remove(UserCenterMgr.getUserId()
                        + "SYNC_NEW_BAND_KEY");
                    // The preference is already removed by the time the callback runs, so the
                    // callback sees the cleared state.
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    if (cloudRespBase.getCode() == 1003) {
                        sendTokenInvalidBroadcast(cloudRespBase.getCode());
                    }
                    if (callback != null) {
                        callback.onError(cloudRespBase.getCode(),
                            getErrorMessage(cloudRespBase.getCode()));
                    }
                }

        } catch (Exception e) {
            LogUtils.error("UnboundDeviceConver",
                "conver() Exception : " + e.getMessage());
            converCloudRespBase(callback, responseJson);
        }
    }
}
