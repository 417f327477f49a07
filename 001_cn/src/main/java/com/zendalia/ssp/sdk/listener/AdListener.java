package com.zendalia.ssp.sdk.listener;

/** Callbacks of a splash, banner or interstitial ad. */
public interface AdListener {
	void onAdReady();

	void onDisplayAd();

	void onClickAd(int clickType);

	void onCloseAd(int closeType);

	void onAdError(String msg, int errorCode);
}
