/*
 * Starts an asynchronous request only when SDKUtils reports a network connection, and returns
 * whether it was started so callers can handle the offline case.
 */
package cn.dradaria.accountsdk.http;

import android.content.Context;

import cn.dradaria.accountsdk.common.SDKUtils;

public class HttpRequestHandler {

    private final Context context;

    public HttpRequestHandler(Context context) {
        this.context = context;
    }

    public boolean executeRequest(HttpAsyncRequest<?> request) {
        if (isNetworkAvailable()) {
            // An AsyncTask runs at most once, so each request object can be passed here only once.
            request.execute((Void)null);
            return true;
        }
        return false;
    }

    private boolean isNetworkAvailable() {
        return SDKUtils.isNetworkConnected(context);
    }
}
