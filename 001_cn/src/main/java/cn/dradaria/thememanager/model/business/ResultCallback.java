package cn.dradaria.thememanager.model.business;

import cn.dradaria.thememanager.ResultCode;

/**
 * Result of a store request or a local query: the parsed data, or one error with its code.
 */
public interface ResultCallback {
    void onSuccess(Object data);

    void onError(ResultCode code, String message);
}
