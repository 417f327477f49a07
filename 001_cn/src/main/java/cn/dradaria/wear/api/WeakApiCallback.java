/*
 * Passes results to a wrapped ApiCallback only while a weakly held object is still reachable, so a
 * pending request does not keep that object alive. Once it is collected, both outcomes are
 * dropped; the wrapped callback itself stays strongly held.
 */
package cn.dradaria.wear.api;

import cn.dradaria.wear.utils.AppException;

import java.lang.ref.WeakReference;

public class WeakApiCallback<T, V> implements ApiCallback<T> {

    private WeakReference<V> reference;

    private ApiCallback<T> callback;

    public WeakApiCallback(V reference, ApiCallback<T> callback) {
        this.reference = new WeakReference<V>(reference);
        this.callback = callback;
    }

    @Override
    public void onError(AppException error, String tag) {
        if (reference.get() != null && callback != null) {
            callback.onError(error, tag);
        }
    }

    @Override
    public void onSuccess(T data, String tag) {
        if (reference.get() != null && callback != null) {
            callback.onSuccess(data, tag);
        }
    }
}
