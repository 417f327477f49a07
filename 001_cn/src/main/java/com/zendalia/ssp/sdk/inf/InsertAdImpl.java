/*
 * Adapts the normal-package InsertAd to the InsertAd interface: the constructor creates the
 * wrapped ad for the activity and slot, and each method forwards to it, with showAd, getAdView and
 * clearAd first writing a debug log entry.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.View;

import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.sdk.listener.AdListener;

public class InsertAdImpl implements InsertAd {

    /**
     * Assigned only in the constructor; getOrigin returns this object, which lets callers reach
     * the wrapped ad directly.
     */
    private com.zendalia.ssp.sdk.normal.InsertAd mInsertAd;

    @Keep
    public InsertAdImpl(Activity activity, String adSlotId) {
        mInsertAd = new com.zendalia.ssp.sdk.normal.InsertAd(activity, adSlotId);
    }

    @Override
    public void loadAd() {
        mInsertAd.loadAd();
    }

    @Override
    public boolean isAdReady() {
        return mInsertAd.isAdReady();
    }

    @Override
    public void showAd() {
        LogUtils.d("InsertAdImpl.showAd");
        mInsertAd.showAd();
    }

    @Override
    public View getAdView() {
        LogUtils.d("InsertAdImpl.getAdView");
        return mInsertAd.getAdView();
    }

    @Override
    public void clearAd() {
        LogUtils.d("InsertAdImpl.clearAd");
        mInsertAd.clearAd();
    }

    @Override
    public void setHjAdListener(AdListener listenr) {
        mInsertAd.setHjAdListener(listenr);
    }

    @Override
    public Object getOrigin() {
        return mInsertAd;
    }

}
