package com.zendalia.ssp.base.core.frame.interfaces;

import android.content.Context;
import android.view.View;

import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.frame.listeners.TrackerTaskListener;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;

/** What an ad view asks of its controller: requests, clicks, closes, trackers and images. */
public interface IAdControl {
	void requestAd(AdParameter para, ErrorInfo erInfo, AdStateChangListener listener);

	void clickAd(Ad info);

	void clickAd(Ad info, DownloadStateListener listener);

	void clickAdClos(Ad info, int reason, String otherReason);

	void clickAdDownload(Ad info);

	IAdInnerView getAdInnerView(Context context, int width, int height);

	boolean isViewCovered(View view, float coverage);

	void loadImage(View view, String url);

	void reportTracker(Ad info, int trackerType);

	void setAdShareClickListener(AdShareClickListener l);

	void setClickAdListener(ClickAdStateChangListener l);

	void setTrackerTaskListener(TrackerTaskListener l);
}
