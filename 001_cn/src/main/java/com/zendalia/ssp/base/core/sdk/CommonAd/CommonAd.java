package com.zendalia.ssp.base.core.sdk.CommonAd;

import android.view.View;

/**
 * An ad that the host app shows itself (e.g. an app in its store list); the host reports what the
 * user does with it.
 */
public interface CommonAd {
	String getAdID();

	void OnAdShow(View view, int[] position);

	void OnAdClick();

	void OnAdDetailShow(String packageName);

	void OnAppStartDownload(String packageName);

	void OnAppDownloadComplete(String packageName);

	void OnAppInstallComplete(String packageName);
}
