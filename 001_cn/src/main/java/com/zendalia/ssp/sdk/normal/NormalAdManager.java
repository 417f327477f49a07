/*
 * Static entry points that show banner, interstitial and splash ads. Each one first insists that
 * AdManager is initialized, throwing otherwise, then checks its arguments, creates the ad object,
 * attaches the listener and starts it. The splash overload that takes a target activity class
 * still starts that activity after a 2 second delay when its arguments are invalid.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.listener.AdListener;

/**
 * 横幅、插屏、开屏广告展示入口
 * <p>
 */
public final class NormalAdManager {

    /**
     * Throws instead of returning, so every public method here fails loudly before init.
     */
    private static void checkAdInit() {
        if (!AdManager.isAdInit()) {
            throw new RuntimeException("AdManager.init() not call");
        }
    }

    private static void loopActivity(final Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }

        // Waits 2000 ms and skips the launch if the activity is finishing by then.
        Utils.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.startActivity(intent);
                }
            }
        }, 2 * 1000);

    }

    private static void loopActivity(final Activity activity, Class cls) {
        if (activity == null || cls == null) {
            return;
        }
        Intent intent = new Intent(activity, cls);
        loopActivity(activity, intent);

    }

    /**
     * 显示横幅广告
     *
     * @param activity
     * @param adSpaceId
     * @param gravity:  Gravity.TOP or Gravity.BOTTOM,Gravity.CENTER | Gravity.TOP
     */
    public static void showBanner(final Activity activity, String adSpaceId, int gravity, AdListener adListener) {

        checkAdInit();
        // A null activity or empty id is only logged here; the listener is not told, unlike in the
        // splash methods.
        if (activity == null || TextUtils.isEmpty(adSpaceId)) {
            LogUtils.e("参数中有空参！");
            return;
        }
        BannerAd advert = new BannerAd(activity, adSpaceId);
        advert.setHjAdListener(adListener);
        AbsNormalAd.AbsAdView adview = (AbsNormalAd.AbsAdView) advert.getAdView();

        // The banner view sits over the activity content with wrap_content size at the given
        // gravity, so Gravity.BOTTOM pins it to the bottom edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;

        activity.addContentView(adview, params);
    }

    /**
     * 插入
     */
    public static void showInsertAdView(final Activity activity, String adSpaceId, AdListener adListener) {
        checkAdInit();
        if (activity == null || TextUtils.isEmpty(adSpaceId)) {
            LogUtils.e("参数中有空参！");
            return;
        }
        InsertAd insertAd = new InsertAd(activity, adSpaceId);
        insertAd.setHjAdListener(adListener);
        insertAd.loadAndShowAd();
    }

    /**
     * 开屏广告
     *
     * @param activity
     */
    public static void showSplashAd(final Activity activity, SplashAd splashAd,
                                    AdListener adListener) {
        checkAdInit();
        LogUtils.d("showSplashAd");
        // With a prebuilt SplashAd, invalid input sends -1281 to the listener when one is given.
        if (activity == null || splashAd == null) {
            LogUtils.e("参数中有空参！");
            if (adListener != null) {
                adListener.onAdError("参数中有空参！", -1281);
            }
            return;
        }
        LogUtils.d("showSplashAd");
        splashAd.setHjAdListener(adListener);
        splashAd.loadAndShowAd();
    }

    /**
     * 开屏广告
     *
     * @param activity
     * @param cls
     * @param adSpaceId
     * @param adListener
     * @param brandDrawableId 品牌推广背景图
     */
    public static void showSplashAd(final Activity activity, Class cls, String adSpaceId,
                                    AdListener adListener, int brandDrawableId) {
        checkAdInit();
        if (activity == null || TextUtils.isEmpty(adSpaceId)) {
            LogUtils.e("参数中有空参！");
            if (adListener != null) {
                adListener.onAdError("参数中有空参！", -1281);
            }
            // The target activity is still started after the delay, as long as both activity and
            // cls are non-null.
            loopActivity(activity, cls);
            return;
        }
        SplashAd splash = new SplashAd(activity, cls, adSpaceId);
        // The brand background drawable is set before loading so it is in place when the ad
        // starts.
        splash.setBrandPormotionImg(brandDrawableId);
        splash.setHjAdListener(adListener);
        splash.loadAndShowAd();
    }

}
