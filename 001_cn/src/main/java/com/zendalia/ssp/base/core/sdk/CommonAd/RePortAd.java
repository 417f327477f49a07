package com.zendalia.ssp.base.core.sdk.CommonAd;

import android.content.Context;
import android.view.View;

import com.zendalia.ssp.base.core.frame.interfaces.IAdControl;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.hotfix.DexManager;
import com.zendalia.ssp.base.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * A {@link CommonAd} over one parsed {@link Ad}: each report sends the ad's trackers of that kind
 * (0 shown, 1 clicked, 2 download started, 3 downloaded, 4 installed, 7 detail shown).
 */
public class RePortAd implements CommonAd {
	private final Ad mAd;

	public RePortAd(Ad ad) {
		mAd = ad;
	}

	@Override
	public String getAdID() {
		return mAd.adSlotId;
	}

	private void report(int trackerType) {
		Context context = Utils.getContext();
		IAdControl control = DexManager.getInstance(context).getAdControl(new WeakReference<Context>(context));
		control.reportTracker(mAd, trackerType);
	}

	@Override
	public void OnAdShow(View view, int[] position) {
		report(0);
	}

	@Override
	public void OnAdClick() {
		report(1);
	}

	@Override
	public void OnAdDetailShow(String packageName) {
		report(7);
	}

	@Override
	public void OnAppStartDownload(String packageName) {
		CommonAdUtil.add(mAd.clkurl, this);
		report(2);
	}

	@Override
	public void OnAppDownloadComplete(String packageName) {
		report(3);
	}

	@Override
	public void OnAppInstallComplete(String packageName) {
		CommonAdUtil.remove(mAd.clkurl);
		report(4);
	}
}
