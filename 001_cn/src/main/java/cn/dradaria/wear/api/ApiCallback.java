/*
 * Receives one request's parsed result or AppException, with its tag.
 */
package cn.dradaria.wear.api;

import cn.dradaria.wear.utils.AppException;

public interface ApiCallback<T> {

    void onSuccess(T data, String tag);

    void onError(AppException error, String tag);

}
