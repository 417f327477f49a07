/*
 * Adapts the host-facing AdManager interface onto the module's static ad manager. Host wrapper ads
 * are unwrapped through getOrigin and cast to the module's concrete types. Search and native
 * listeners are wrapped in adapters from SearchAdImpl and NativeAdImpl. init connects the upgrade
 * listener to DexManager, initialises ads and starts an update check; onDestroy releases those
 * services only if ads are initialised.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.download.receiver.DownloadReceiver;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd;
import com.zendalia.ssp.base.hotfix.DexManager;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.ArrayList;

/**
 * Nearly every call goes to static methods of com.zendalia.ssp.sdk.AdManager. Ad state therefore
 * lives in static fields shared by all instances from the same class loader. An instance holds
 * only the upgrade listener.
 */
public class AdManagerImpl implements AdManager {
    /**
     * Set true only when init receives the app id "fakeads", and reset to false by any later init
     * with another id. Because it is static, the last init wins across all instances from this
     * class loader.
     */
    static boolean sFakeAds = false;
    private AdUpgradeListener mAdUpgradeListener;

    /**
     * Public no-argument constructor, the one AdInfFactory requests when it passes null parameter
     * types.
     */
    @Keep
    public AdManagerImpl() {
        LogUtils.d("AdManagerImpl " + this + " @ " + getClass().getClassLoader());
    }

    @Override
    public void crashTest() {
        com.zendalia.ssp.sdk.AdManager.crashTest();
    }

    @Override
    public ArrayList<CommonAd> generateCommonAd(String slotId) {
        return com.zendalia.ssp.sdk.AdManager.generateCommonAd(slotId);
    }

    @Override
    public void showSplashAd(Activity activity, SplashAd splashId, AdListener listener) {
        // splashId must be non-null and its getOrigin must return the module's SplashAd; otherwise
        // a NullPointerException or ClassCastException is thrown.
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity, (com.zendalia.ssp.sdk.normal.SplashAd) splashId.getOrigin(), listener);
    }

    @Override
    public void showSplashAd(Activity activity, SplashAd splashId) {
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity, (com.zendalia.ssp.sdk.normal.SplashAd) splashId.getOrigin());
    }

    @Override
    public void showSplashAd(Activity activity, Class clazz, String adId, AdListener adListener) {
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity, clazz, adId, adListener);
    }

    @Override
    public void showSplashAd(Activity activity, Class clazz, String adId) {
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity, clazz, adId);
    }

    @Override
    public void setAppid(String appid) {
        // Writes the static config directly, without re-running init.
        Config.mAppId = appid;
    }

    @Override
    public void setAdUpgradeListener(AdUpgradeListener listener) {
        // Only stored here; it reaches DexManager at the next init call, which is why AdInfFactory
        // sets it before calling init.
        mAdUpgradeListener = listener;
    }


    @Override
    public boolean init(Context context, String appid) {
        LogUtils.d("AdManagerImpl.init app_id:" + appid);
        // Delegates with debug off.
        return init(context, appid, false);
    }

    @Override
    public boolean init(Context context, String appid, boolean isDebug) {
        LogUtils.d("AdManagerImpl.init app_id:" + appid + ",isDebug: " + isDebug);
        // The listener is handed over before ads are initialised and before checkUpdate, so an
        // upgrade found by that check can be reported.
        DexManager.getInstance(context).setmAdUpgradeListener(mAdUpgradeListener);
        boolean isInit = com.zendalia.ssp.sdk.AdManager.init(context, appid, isDebug);
        DexManager.getInstance(context.getApplicationContext()).checkUpdate();
        // Calling equals on the literal makes a null app id give false rather than throw.
        sFakeAds = "fakeads".equals(appid);
        return isInit;
    }


    @Override
    public boolean isAdInit() {
        return com.zendalia.ssp.sdk.AdManager.isAdInit();
    }


    @Override
    public void onDestroy() {
        LogUtils.d("AdManagerImpl.onDestroy " + this + " @ " + getClass().getClassLoader());
        // Skipped when ads were never initialised. A failure to unregister the receiver is printed
        // and swallowed, so ThreadManager.onDestroy still runs.
        if (isAdInit()) {
            DexManager.getInstance(Utils.getContext()).release();
            try {
                DownloadReceiver.unregisterReceiver(Utils.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            ThreadManager.onDestroy();
        }
    }

    @Override
    public void showBanner(Activity activity, String id, int marginBottom) {
        com.zendalia.ssp.sdk.AdManager.showBanner(activity, id, marginBottom);
    }

    @Override
    public void showBanner(Activity activity, String id, int marginBottom, AdListener listener) {
        com.zendalia.ssp.sdk.AdManager.showBanner(activity, id, marginBottom, listener);
    }

    @Override
    public void showInsertAdView(Activity context, String adId) {
        com.zendalia.ssp.sdk.AdManager.showInsertAdView(context, adId);
    }

    @Override
    public void showInsertAdView(Activity context, String adId, AdListener listener) {
        com.zendalia.ssp.sdk.AdManager.showInsertAdView(context, adId, listener);
    }

    @Override
    public void reqSearchAd(SearchAd searchAd, SearchAdListener listener) {
        // The host listener is wrapped so the module's search callbacks are passed on to it; the
        // search ad's origin must be the module's SearchAd.
        com.zendalia.ssp.sdk.AdManager.reqSearchAd((com.zendalia.ssp.sdk.normal.SearchAd) (searchAd.getOrigin()),
                new SearchAdImpl.SearchAdListenerWrapper(listener));
    }

    @Override
    public void reqNativeAd(NativeAd nativeAd, NativeAdListener listener) {
        // Same pattern for native ads: the origin is cast to the module's NativeAd, and the
        // listener is wrapped by NativeAdImpl's adapter.
        com.zendalia.ssp.sdk.AdManager.reqNativeAd((com.zendalia.ssp.sdk.normal.NativeAd) nativeAd.getOrigin(),
                new NativeAdImpl.NativeAdListenerWrapper(listener));
    }

    @Override
    public void setAdShareClickListener(AdShareClickListener shareClickListener) {
        com.zendalia.ssp.sdk.AdManager.setAdShareClickListener(shareClickListener);
    }

    @Override
    public AdShareClickListener getAdShareClickListener() {
        return com.zendalia.ssp.sdk.AdManager.getAdShareClickListener();
    }

    @Override
    public CommonAd getDownloadingCommonAdItem(String adId) {
        return com.zendalia.ssp.sdk.AdManager.getDownloadingCommonAdItem(adId);
    }
}
