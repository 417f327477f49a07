/*
 * Package-private callbacks through which AbsNetTask reports a response, an error with its code,
 * or the lack of a network.
 */
package com.zendalia.ssp.base.core.frame.net;

import com.zendalia.ssp.base.core.frame.net.http.HttpResult;

interface NetTaskListener {
	void onDataReceived(HttpResult httpResult) throws Exception;

	void onErrorReceived(String errMsg, int errorCode);

	void onNetworkError();
}
