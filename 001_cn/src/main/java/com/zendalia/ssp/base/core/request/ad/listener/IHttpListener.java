package com.zendalia.ssp.base.core.request.ad.listener;

/** The body of a plain request, or null when it failed. */
public interface IHttpListener {
	void onReceive(String result);
}
