package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;

/** Starts ad requests: one {@link RequestAdProcessor} each. */
public class RequestAdManager {
	private static final RequestAdManager INSTANCE = new RequestAdManager();

	public static RequestAdManager getInstance() {
		return INSTANCE;
	}

	public void requestAd(AdParameter parameter, ErrorInfo errorInfo, AdStateChangListener listener) {
		new RequestAdProcessor(parameter, errorInfo, listener).process();
	}
}
