/*
 * Fetches an arbitrary URL with GET and hands the body string to an IHttpListener. Every outcome
 * ends in onReceive: the body on success, null on any failure.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;

public class RequestUrlProcessor extends AbsNetProcessor{

	IHttpListener iHttpListener;
	String url;
	public RequestUrlProcessor(String url, IHttpListener iHttpListener){

		this.url = url;
		this.iHttpListener = iHttpListener;
	}

	@Override
	protected AbsNetTask createNetTask() {
		return new RequestUrlTask(AbsNetTask.ReqType.Get,url);
	}

	@Override
	public void onDataReceived(HttpResult httpResult) throws Exception {

		// The listener is called without a null check, so one must be supplied to the constructor.
		iHttpListener.onReceive(httpResult.getString());
	}

	@Override
	public void onErrorReceived(String errorMessage, int errorCode) {
		// Server and network errors both collapse to null, so the listener cannot tell them apart.
		iHttpListener.onReceive(null);
	}

	@Override
	public void onNetworkError() {
		iHttpListener.onReceive(null);
	}
}
