package com.zendalia.ssp.base.core.frame.listeners;

/** Result of sending an ad-close report. */
public interface AdCloseListener {
	void onAdCloseSendError(String errorMsg, int errorCode);

	void onAdSendSuccess();
}
