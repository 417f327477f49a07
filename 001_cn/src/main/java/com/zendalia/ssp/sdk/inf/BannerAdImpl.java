/*
 * Adapts the normal-package BannerAd to the BannerAd interface. Both constructors build the
 * wrapped ad, and each interface method forwards either to it or, for view operations, to the
 * BannerAdView it was given.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.View;

import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.sdk.listener.AdListener;

public class BannerAdImpl implements BannerAd {

    /**
     * Set once by a constructor and never replaced; getOrigin hands out this same object.
     */
    private com.zendalia.ssp.sdk.normal.BannerAd mBannerAd;

    @Keep
    public BannerAdImpl(Activity activity, String adSlotId) {
        mBannerAd = new com.zendalia.ssp.sdk.normal.BannerAd(activity, adSlotId);
    }

    /**
     * The isProduce flag is passed straight to the wrapped BannerAd's three-argument constructor.
     */
    @Keep
    public BannerAdImpl(Activity activity, String adSlotId, boolean isProduce) {
        mBannerAd = new com.zendalia.ssp.sdk.normal.BannerAd(activity, adSlotId, isProduce);
    }

    @Override
    public void recycleBannerView(View view) {
        // Only a BannerAdView is acted on; any other view, or null, is ignored without error.
        if (view instanceof com.zendalia.ssp.sdk.normal.BannerAd.BannerAdView) {
            ((com.zendalia.ssp.sdk.normal.BannerAd.BannerAdView) view).recycleBannerView();
        }
    }

    @Override
    public void setCloseBtnVisible(View view, boolean visible) {
        // Same check as in recycleBannerView: a view of another type, or null, is skipped
        // silently.
        if (view instanceof com.zendalia.ssp.sdk.normal.BannerAd.BannerAdView) {
            ((com.zendalia.ssp.sdk.normal.BannerAd.BannerAdView) view).setCloseBtnVisible(visible);
        }
    }

    @Override
    public void setViewScale(Double viewScale) {
        mBannerAd.setViewScale(viewScale);
    }

    @Override
    public void setHjAdListener(AdListener listener) {
        mBannerAd.setHjAdListener(listener);
    }

    @Override
    public View getAdView() {
        return mBannerAd.getAdView();
    }

    @Override
    public void setAdShareClickListener(AdShareClickListener mAdShareClickListener) {
        mBannerAd.setAdShareClickListener(mAdShareClickListener);
    }

    @Override
    public Object getOrigin() {
        return mBannerAd;
    }
}
