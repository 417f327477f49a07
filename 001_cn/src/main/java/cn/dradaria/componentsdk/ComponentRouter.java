/*
 * Holds one process-wide ResultListener and pushes translated result codes to it.
 */
package cn.dradaria.componentsdk;

import cn.dradaria.componentsdk.callback.Callback;
import cn.dradaria.componentsdk.util.ErrorCodeTranslator;

public class ComponentRouter {
    private static ResultListener listener;

    public static void dispatch(int code, String result) {
        int translate = ErrorCodeTranslator.translateErrorCode(code);
        if (listener != null) {
            listener.onResult(translate, result);
            // Runs only when a listener exists; a null Callback still installs an adapter, so this
            // runs even though nothing reaches the caller.
            ResultTracker.onResultDelivered();
        }
    }

    public static synchronized void setCallback(Callback<String> resultListener) {
        listener = new CallbackAdapter(resultListener);
    }
}
