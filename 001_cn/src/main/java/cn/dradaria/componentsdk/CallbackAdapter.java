/*
 * Adapts a Callback to ResultListener, forwarding code and text unchanged; with a null callback
 * every result is silently dropped.
 */
package cn.dradaria.componentsdk;

import cn.dradaria.componentsdk.callback.Callback;

final class CallbackAdapter implements ResultListener {
    final Callback callback;

    CallbackAdapter(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(int code, String result) {
        if (this.callback != null) {
            this.callback.callback(code, result);
        }

    }
}
