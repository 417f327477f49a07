package com.zendalia.ssp.sdk.listener;

import com.zendalia.ssp.sdk.normal.SearchAd;

import java.util.List;

/** Callbacks of a search ad request. */
public interface SearchAdListener {
	void onAdReach(List<SearchAd.SearcheResponse> responses);

	void onAdError(String msg, int errorCode);
}
