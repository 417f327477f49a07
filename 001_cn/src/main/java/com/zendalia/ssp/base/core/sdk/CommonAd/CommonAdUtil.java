package com.zendalia.ssp.base.core.sdk.CommonAd;

import java.util.Hashtable;

/** The common ads whose app is downloading, by click URL. */
public class CommonAdUtil {
	private static final Hashtable<String, CommonAd> DOWNLOADING = new Hashtable<String, CommonAd>();

	static void add(String clickUrl, CommonAd ad) {
		if (clickUrl != null) {
			DOWNLOADING.put(clickUrl, ad);
		}
	}

	static void remove(String clickUrl) {
		if (clickUrl != null) {
			DOWNLOADING.remove(clickUrl);
		}
	}

	public static CommonAd query(String clickUrl) {
		return clickUrl == null ? null : DOWNLOADING.get(clickUrl);
	}
}
