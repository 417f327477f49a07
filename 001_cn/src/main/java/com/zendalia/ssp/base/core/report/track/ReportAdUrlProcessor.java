/*
 * Sends one GET request to a single URL and passes the outcome to the listener. On success the
 * listener gets the response body as a string. On a server error or a network failure it gets
 * null, so the listener cannot tell those two failure kinds apart.
 */
package com.zendalia.ssp.base.core.report.track;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.request.ad.RequestUrlTask;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;

public class ReportAdUrlProcessor extends AbsNetProcessor {
    String url;
    IHttpListener iHttpListener;

    public ReportAdUrlProcessor(String url, IHttpListener iHttpListener) {
        this.url = url;
        this.iHttpListener = iHttpListener;
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new RequestUrlTask(AbsNetTask.ReqType.Get,url);
    }

    @Override
    public void onDataReceived(HttpResult httpResult) throws Exception {
        iHttpListener.onReceive(httpResult.getString());
    }

    @Override
    public void onErrorReceived(String s, int i) {
        // The error text and code are dropped here; only null reaches the listener.
        iHttpListener.onReceive(null);

    }

    @Override
    public void onNetworkError() {
        iHttpListener.onReceive(null);
    }
}
