/*
 * Shared base for the cloud response converters: each subclass keeps one JSON body and a
 * ResultCallback, and its convert() parses the body and reports to that callback. getErrorMessage
 * turns a result code into a localized string from the application context.
 * sendTokenInvalidBroadcast is what the converters call for code 1003. converCloudRespBase is the
 * fallback the subclasses call when parsing their own result type throws.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;

public abstract class CloudConverBase {
    /**
     * converCloudRespBase and BoundDeviceConver parse with this instance; the other converters
     * shown create a Gson of their own.
     */
    protected Gson gson = new Gson();

    /**
     * Parses the response this converter was made with and reports it to its callback.
     */
    public abstract void convert();

    /**
     * Maps a cloud result code to a user-visible message.
     */
    public static String getErrorMessage(int code) {
        // The busy tip is the default, so any code that is not listed below, for example 42,
        // returns this string.
        String string = FitAppApplication.getInstance().getApplicationContext()
                .getString(R.string.nubia_fit_cloud_the_server_is_busy_tip);
        Context applicationContext;
        int resId;
        // Trace: -1 gives the network-exception string, -2 the not-connected string and 1003 the
        // token-invalid string. The grouped codes such as 1010 return the same busy tip as the
        // default.
        switch (code) {
            case -2:
                applicationContext = FitAppApplication.getInstance().getApplicationContext();
                resId = R.string.sync_manager_show_notbluttoothconnected;
                break;
            case -1:
                applicationContext = FitAppApplication.getInstance().getApplicationContext();
                resId = R.string.nubia_wear_user_my_network_exception;
                break;
            case 1000:
            case 1001:
            case 1004:
            case 1005:
            case 1006:
            case 1010:
            case 1015:
            case 2003:
            case 2004:
                return FitAppApplication.getInstance().getApplicationContext()
                        .getString(R.string.nubia_fit_cloud_the_server_is_busy_tip);
            case 1003:
                applicationContext = FitAppApplication.getInstance().getApplicationContext();
                resId = R.string.nubia_fit_cloud_token_is_invalid_tip;
                break;
            default:
                return string;
        }
        // Only the -2, -1 and 1003 cases reach this line, and each of them has set both the
        // context and resId.
        return applicationContext.getString(resId);
    }

    protected void sendTokenInvalidBroadcast(int code) {
        LogUtils.debug("CloudConverBase", "enter sendTokenInvalidBroadcast()");
        // Receivers match on this action and read the result code from the extra set on the next
        // line.
        Intent intent = new Intent("CN_NUBIA_ACCOUNT_STATUS_CHANGE");
        intent.putExtra("NUBIA_ACCOUNT_EXCEPTION", code);
        // LocalBroadcastManager delivers only to receivers registered with it in this process, not
        // to system-wide receivers.
        LocalBroadcastManager.getInstance(FitAppApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Fallback that only reads the common result code of a response.
     */
    protected void converCloudRespBase(ResultCallback callback, String json) {
        // An empty body is reported as -1, the same code each converter uses in its own empty
        // check.
        if (TextUtils.isEmpty(json)) {
            if (callback != null) {
                callback.onError(-1, getErrorMessage(-1));
            }
            return;
        }
        LogUtils.debug("CloudConverBase", "conver() cloudRespBase json : " + json);
        try {
            // Reads only the shared result code, so on success any payload is dropped and
            // onSuccess receives null.
            BaseResponse respBase = gson.fromJson(json, BaseResponse.class);
            LogUtils.debug("CloudConverBase", "conver() cloudRespBase code : " + respBase.getCode());
            if (respBase.getCode() == 0) {
                if (callback != null) {
                    callback.onSuccess(null);
                    return;
                }
            } else {
                // Code 1003 sends the broadcast before the callback runs, even when no callback
                // was given.
                if (respBase.getCode() == 1003) {
                    sendTokenInvalidBroadcast(respBase.getCode());
                }
                if (callback != null) {
                    callback.onError(respBase.getCode(), getErrorMessage(respBase.getCode()));
                    return;
                }
            }
        } catch (Exception e) {
            // If this parse also fails, the failure is reported as code 1000, which maps to the
            // busy tip.
            LogUtils.error("CloudConverBase", "conver() Exception : " + e.getMessage());
            if (callback != null) {
                callback.onError(1000, getErrorMessage(1000));
            }
        }
    }
}
