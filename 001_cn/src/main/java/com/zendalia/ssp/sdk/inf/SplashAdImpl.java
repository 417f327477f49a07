/*
 * Exposes the SDK's internal splash ad through the public SplashAd interface. The constructor
 * creates the inner ad, and every setter and getter forwards to it unchanged; getOrigin hands back
 * that inner object.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.view.View;

public class SplashAdImpl implements  SplashAd {
	private com.zendalia.ssp.sdk.normal.SplashAd mSplashAd;

	@Keep
	public SplashAdImpl(Activity activity, Class mainActivityClass, String adSlotId) {
		mSplashAd = new com.zendalia.ssp.sdk.normal.SplashAd(activity, mainActivityClass, adSlotId);
	}


	@Override
	public void setShowAdTime(long showAdTime) {
		mSplashAd.setShowAdTime(showAdTime);
	}

	@Override
	public void setAutoCloseTime(long autoCloseTime) {
		mSplashAd.setAutoCloseTime(autoCloseTime);
	}

	@Override
	public void setIntent(Intent intent) {
		mSplashAd.setIntent(intent);
	}

	@Override
	public void setIsJumpTargetWhenFail(boolean isJumpTarget) {
		mSplashAd.setIsJumpTargetWhenFail(isJumpTarget);
	}

	@Override
	public void showCountDown(boolean showCountDown) {
		mSplashAd.showCountDown(showCountDown);
	}

	@Override
	public View getAdView() {
		return mSplashAd.getAdView();
	}

	@Override
	public void setBrandPormotionImg(int resRawId) {
		mSplashAd.setBrandPormotionImg(resRawId);
	}

	@Override
	public Object getOrigin() {
		return mSplashAd;
	}

}
