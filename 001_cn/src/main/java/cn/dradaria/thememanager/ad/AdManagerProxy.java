/*
 * Wraps the ad SDK: one-time init, native and splash requests, and placing banner and native ads
 * into a ThemeImageBadger card. init picks the app id and debug flag from ApiUrls.isFormal and
 * must run first, because showBannerAd returns early and AdLoader reports failure while the SDK is
 * uninitialised. SDK exceptions are caught and printed; requestNativeAd turns one into an
 * onAdError callback with code -1. Once its banner displays, showBannerAd tags the container with
 * the ad id. bindNativeAdData tags the icon with its image URL, so a repeat bind of the same slot
 * is recognised.
 */
package cn.dradaria.thememanager.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.dradaria.thememanager.ApiUrls;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.view.ThemeImageBadger;
import cn.dradaria.thememanager.util.BannerHelper;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.listener.AdListener;
import com.zendalia.ssp.sdk.listener.NativeAdListener;
import com.zendalia.ssp.sdk.normal.BannerAd;
import com.zendalia.ssp.sdk.normal.NativeAd;
import com.zendalia.ssp.sdk.normal.SplashAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class AdManagerProxy {
    /**
     * Holds the test id until init replaces it. Within this class it is read only when init passes
     * it to the SDK.
     */
    private static String adId = "YOUR_TEST_AD_APP_ID";

    public static void init(Context context) {
        ThemeLog.debug("AdManagerProxy", "init");
        boolean isDebug;
        if(ApiUrls.isFormal()) {
            adId = "YOUR_AD_APP_ID";
            isDebug = false;
        } else {
            adId = "YOUR_TEST_AD_APP_ID";
            isDebug = true;
        }

        // An init failure is printed, not rethrown; the log line below then shows whether the SDK
        // reports itself initialised.
        try {
            AdManager.init(context, adId, isDebug);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ThemeLog.debug("AdManagerProxy", "init = " + AdManager.isAdInit());
    }

    public static void requestNativeAd(NativeAd request, NativeAdListener nativeAdListener) {
        try {
            AdManager.reqNativeAd(request, nativeAdListener);
        } catch (Exception e) {
            e.printStackTrace();
            ThemeLog.infoAlways("AdManagerProxy", "reqNativeAdException : " + e.getMessage());
            if (null != nativeAdListener) {
                // Code -1 marks an exception thrown by the request call itself. AdLoader's
                // onAdError then reports failure through the same path as an SDK error.
                nativeAdListener.onAdError(e.getMessage(), -1);
            }
        }
    }

    public static void showBannerAd(Activity activity, ThemeDataTypes.CardType cardType, final ThemeImageBadger badger,
                                    final AdLoader loader) {
        ThemeLog.debug("AdManagerProxy", "showBannerAd adId = " + loader.getAdId());
        // The badger's banner visibility is changed before the null and init checks, so the card
        // changes state even when no banner gets added.
        badger.setBannerAdVisibility(false, true);
        if (activity == null) {
            ThemeLog.debug("AdManagerProxy", "showBannerAd context is null");
            return;
        }
        if (!AdManager.isAdInit()) {
            ThemeLog.debug("AdManagerProxy", "showBannerAd AdManager is not init");
            return;
        }

        final FrameLayout bannerLayout = (FrameLayout) badger.findViewById(R.id.fl_banner_ad);
        String tag = (String) bannerLayout.getTag();
        ThemeLog.debug("AdManagerProxy", "showBannerAd tag = " + tag);
        // A tag equal to this loader's ad id means a banner for the same slot has already
        // displayed here, so nothing is rebuilt. The tag is written only in onDisplayAd, so a
        // banner that never displayed is replaced on the next call.
        if (!TextUtils.isEmpty(tag) && TextUtils.equals(tag, String.valueOf(loader.getAdId()))) {
            ThemeLog.infoAlways("AdManagerProxy", "showBannerAd BannerAdView is added to ImageBadger");
        } else {
            BannerAd ad = new BannerAd(activity, String.valueOf(loader.getAdId()), true);
            ad.setHjAdListener(new AdListener() {
                @Override
                public void onAdReady() {
                    ThemeLog.debug("AdManagerProxy", "showBannerAd " + loader.getAdId() + " onAdReady");
                }

                @Override
                public void onDisplayAd() {
                    ThemeLog.debug("AdManagerProxy", "showBannerAd " + loader.getAdId() + " onDisplayAd, setTag");
                    bannerLayout.setBackgroundColor(Color.TRANSPARENT);
                    bannerLayout.setTag(String.valueOf(loader.getAdId()));
                }

                @Override
                public void onClickAd(int i) {
                    ThemeLog.debug("AdManagerProxy", "showBannerAd " +loader.getAdId() + " onClickAd");
                }

                @Override
                public void onCloseAd(int i) {
                    ThemeLog.debug("AdManagerProxy", "showBannerAd " +loader.getAdId() + " onCloseAd");
                }

                @Override
                public void onAdError(String msg, int code) {
                    ThemeLog.infoAlways("AdManagerProxy", "showBannerAd " +loader.getAdId()
                            + " onAdError code = " + code + ", message = " + msg);
                }
            });

            // BannerHelper supplies the scale and layout size for each card type, so different
            // card types get their own banner sizes.
            double bannerAdHeightScale = BannerHelper.getBannerAdHeightScale(activity, cardType);
            ad.setViewScale(bannerAdHeightScale);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(BannerHelper.createBannerLayoutParams(activity, cardType));
            BannerAd.BannerAdView adView = (BannerAd.BannerAdView) ad.getAdView();
            adView.setCloseBtnVisible(false);
            params.gravity = Gravity.CENTER;
            // Walks the children from the end so each removal leaves the indexes still to visit
            // unchanged. Only banner views are removed; other children stay.
            for (int i = bannerLayout.getChildCount() - 1; i >= 0; i--) {
                if (bannerLayout.getChildAt(i) instanceof BannerAd.BannerAdView) {
                    bannerLayout.removeViewAt(i);
                }
            }
            // Index 0 makes the banner the first child drawn, beneath the container's other
            // children.
            bannerLayout.addView(adView, 0, params);
        }

    }

    public static void showSplashAd(Activity activity, SplashAd splashAd, AdListener adListener) {
        try {
            AdManager.showSplashAd(activity, splashAd, adListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bindNativeAdData(final AdLoader loader, final ThemeImageBadger badger, final DisplayImageOptions options) {
        // The badger is switched before the response check, so a loader without a response still
        // changes the card's state and then only logs.
        badger.setBannerAdVisibility(true, false);
        if(loader.getNativeResponse() != null) {
            final ImageView appIcon = badger.getAppIcon();
            loader.setBindDataProxy(new NativeAd.BindDataProxy<View[], String[]>() {
                @Override
                public View[] BindData(String[] object) {
                    return bindImages(object);
                }

                public View[] bindImages(String[] objects){
                    String tag = (String)appIcon.getTag();
                    // A new image is loaded only when the first URL differs from the one tagged on
                    // the icon. For a repeat bind with the same URL, the else branch shows the
                    // tagged URL again.
                    if(objects != null && objects.length > 0 && !TextUtils.equals(tag, objects[0])) {
                        String adImageUrl = objects[0];
                        appIcon.setTag(adImageUrl);
                        ThemeLog.debug("AdManagerProxy", "bindNativeAdData adImageUrl = " + adImageUrl);
                        ImageViewAware imageViewAware = new ImageViewAware(appIcon);
                        ImageLoaderHelper.getInstance().displayImage(adImageUrl, imageViewAware,
                                options);
                        // The loader's own flag limits recordImpression, so repeated binds send at
                        // most one impression per loader.
                        loader.recordImpression(appIcon);
                    } else {
                        ThemeLog.debug("AdManagerProxy", "bindNativeAdData adImageUrl = null");
                        ThemeLog.debug("AdManagerProxy", "bindNativeAdData tag = " + tag);
                        if(!TextUtils.isEmpty(tag)) {
                            ImageViewAware imageViewAware = new ImageViewAware(appIcon);
                            ImageLoaderHelper.getInstance().displayImage(tag, imageViewAware,
                                    options);
                            loader.recordImpression(appIcon);
                        }
                    }
                    // The icon is returned as the only view the SDK treats as the ad image.
                    return new View[]{appIcon};
                }
            });
            // Clicks anywhere on the card, not just on the icon, go to the loader and on to the
            // SDK.
            badger.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    ThemeLog.debug("AdManagerProxy", "bannerClick adClick " +loader.getAdId());
                    loader.onAdClick(badger);
                }
            });
        } else {
            ThemeLog.infoAlways("AdManagerProxy", "bindNativeAdData NativeResponse is null");
        }
    }
}
