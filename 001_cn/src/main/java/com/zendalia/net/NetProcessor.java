package com.zendalia.net;

import org.apache.http.HttpResponse;

/** Told how an {@link HttpTask} ended: a 2xx answer, another answer, or no answer. */
public interface NetProcessor {
	void onDataReceived(HttpResponse response);

	void onErrorReceived(HttpResponse response);

	void onNetworkError();
}
