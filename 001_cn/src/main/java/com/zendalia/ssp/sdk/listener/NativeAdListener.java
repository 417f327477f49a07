package com.zendalia.ssp.sdk.listener;

import com.zendalia.ssp.sdk.normal.NativeAd;

import java.util.List;

/** Callbacks of a native ad request. */
public interface NativeAdListener {
	void onAdReach(List<NativeAd.NativeResponse> responses);

	void onAdError(String msg, int errorCode);
}
