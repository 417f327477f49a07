/*
 * Wraps the ad SDK's AdManager so that SDK exceptions are printed instead of thrown, and reports
 * the life of an ad-sourced app to its CommonAd: exposure, click, detail view, download start,
 * download complete and install complete. Ads parsed from a server response are stored in
 * commonAdCache by ad id. The event methods look an ad up by the id kept in the app's VersionBean;
 * the download and install events fall back to the SDK's list of ads being downloaded. An item
 * counts as ad-sourced only when its source string equals "ad_source". init and requestNativeAd do
 * nothing with the SDK when ModelDelegate reports that ad access is off.
 */
package cn.dradaria.wear.utils.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.thread.FixedThreadPool;

import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.listener.AdListener;
import com.zendalia.ssp.sdk.listener.NativeAdListener;
import com.zendalia.ssp.sdk.normal.NativeAd;
import com.zendalia.ssp.sdk.normal.SplashAd;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManagerProxy {

    private static final String TAG = "AdManagerProxy";

    /**
     * Starts as "6" and is replaced in init according to the build type.
     * AdDevicesUtils.buildAppJson reads it through getAppId.
     */
    private static String appId = "6";
    /**
     * A Hashtable, so single puts and gets are synchronized. A later ad with the same id replaces
     * the earlier one, and no code here removes entries.
     */
    private static Hashtable<String, CommonAd> commonAdCache = new Hashtable<>();

    public static String getAppId() {
        return appId;
    }

    /**
     * Returns whatever list the SDK parses, which may be null. Any exception turns into a null
     * return.
     */
    public static List<CommonAd> generateCommonAds(String data) {
        try {
            NeoStoreLog.debugWithTag(TAG, "generateCommonAd responseInfo: =%s", data);
            List<CommonAd> ads = AdManager.generateCommonAd(data);
            if (ads != null) {
                for (CommonAd item : ads) {
                    NeoStoreLog.debugWithTag(TAG, "generateCommonAd: commAdId = %s", item.getAdID());
                    commonAdCache.put(item.getAdID(), item);
                }
            }
            return ads;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses and caches the ads as generateCommonAds does. It then rewrites the app's VersionBean
     * for each matching adms entry, so that the app is later treated as an ad-sourced download.
     */
    public static void generateAdsAndBindVersion(String data, AppItem appItem) {
        try {
            NeoStoreLog.debugWithTag(TAG, "generateCommonAd responseInfo: =%s", data);
            List<CommonAd> ads = AdManager.generateCommonAd(data);
            if (ads != null) {
                for (CommonAd item : ads) {
                    NeoStoreLog.debugWithTag(TAG, "generateCommonAd: commAdId = %s", item.getAdID());
                    commonAdCache.put(item.getAdID(), item);
                }
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("adms");
                // Each adms entry whose bundle equals the app's package name takes its ad id from
                // the parsed ad at the same position i.
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    if (TextUtils.equals(o.optString("bundle"), appItem.getAppInfo().getPackageName())) {
                        String dl = o.optString("dl_url");
                        NeoStoreLog.debugWithTag(TAG, "o.bundle:%s", o.optString("bundle"));
                        final VersionBean versionBean = appItem.getUpdateItem().getVersionBean();
                        // This source value is what makes isAdSource true for the item later, so
                        // its click, exposure and detail events reach the SDK.
                        versionBean.setSource("ad_source");
                        versionBean.setAdId(ads.get(i).getAdID());
                        versionBean.setDownloadUrl(dl);
                        versionBean.setItemSrc(9);
                        String embedInfo = versionBean.getEmbedInfo();
                        // The embed info JSON gets the same itemSrc 9. If embedInfo is not valid
                        // JSON, the JSONException ends the loop through the inner catch, and later
                        // adms entries are left unprocessed.
                        if (embedInfo != null) {
                            JSONObject eJson = new JSONObject(embedInfo);
                            versionBean.setEmbedInfo(eJson.put("itemSrc", 9).toString());
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开屏显示的广告
     */
    public static void showSplashAd(Activity activity, SplashAd splashAd, AdListener adListener) {
        try {
            AdManager.showSplashAd(activity, splashAd, adListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化广告
     */
    public static void init(Context context) {
        // With ad access off, the SDK is never initialized and appId keeps its previous value.
        if (!ModelDelegate.getInstance().isAdPositionSdkAccess()) {
            return;
        }
        boolean isDebug;
        // A FORMAL build uses app id "9" without debug; every other build type uses "6" with debug
        // on.
        if (AppConfig.buildType == AppConfig.BuildType.FORMAL) {
            appId = "9";
            isDebug = false;
        } else {
            appId = "6";
            isDebug = true;
        }
        try {
            AdManager.init(context, appId, isDebug);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告应用被点击
     */
    public static void onCommonAdClick(AppInfoBean item) {
        // Uses the cache only (fromDownloading false), so an ad id missing from commonAdCache is
        // silently ignored.
        if (item == null) {
            return;
        }
        try {
            if (isAdSource(item.getVersionBean().getSource())) {
                CommonAd commonAd = getCommonAd(item.getVersionBean().getAdId(), false);
                if (commonAd != null) {
                    NeoStoreLog.debugWithTag(TAG, "onCommonAdClick: appName = %s ", item.getAppName());
                    commonAd.OnAdClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告应用曝光
     *
     * @param item 广告应用
     */
    public static void exposeAd(final AppInfoBean item, final View view, final int index) {
        if (item == null) {
            return;
        }
        NeoStoreLog.debugWithTag(TAG, "Request to expose %s ", item.getAppName());
        // The exposed flag is set only when the delayed runnable really runs. Calls made before
        // then can schedule the exposure again.
        if (item.isExposed()) {
            NeoStoreLog.debugWithTag(TAG, "%s has exposed already", item.getAppName());
            return;
        }
        try {
            if (isAdSource(item.getVersionBean().getSource())) {
                final Rect curViewRect = new Rect();
                // The exposure goes ahead only when more than half of both width and height is
                // visible. For a 200x100 view, a visible area of 120x60 passes (120 > 100, 60 >
                // 50), while 100x60 fails because 100 is not greater than 100.
                view.getLocalVisibleRect(curViewRect);
                NeoStoreLog.debugWithTag(TAG, "Check view size for %s, %d, %d, %d, %d", item.getAppName(),
                        curViewRect.width(), view.getWidth(),
                        curViewRect.height(), view.getHeight());
                if ((curViewRect.width() > view.getWidth() / 2) && (curViewRect.height() > view.getHeight() / 2)) {
                    NeoStoreLog.debugWithTag(TAG, "Check OK, going to expose %s", item.getAppName());
                    final CommonAd commonAd = getCommonAd(item.getVersionBean().getAdId(), false);
                    if (commonAd != null) {
                        // The runnable already pending for this view is cancelled before a new one
                        // is posted 500 ms later and stored under the same tag. Repeated calls
                        // within that window end in a single report.
                        Object mTag = view.getTag(R.id.tag_ad_run);
                        if (mTag != null && (mTag instanceof Runnable)) {
                            view.removeCallbacks((Runnable) mTag);
                        }
                        Runnable adRun = new Runnable() {
                            @Override
                            public void run() {
                                // The SDK receives the item's position as a one-element array.
                                commonAd.OnAdShow(view, new int[]{index});
                                item.setExposed(true);
                                NeoStoreLog.debugWithTag(TAG, "Call Ad SDK to expose %s done", item.getAppName());
                            }
                        };
                        view.postDelayed(adRun, 500);
                        view.setTag(R.id.tag_ad_run, adRun);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 当广告显示在应用描述界面的时候，调用
     */
    public static void onCommonAdDetailShow(AppInfoBean item) {
        if (item == null) {
            return;
        }
        try {
            // Like onCommonAdClick, this looks only in the cache, and it passes the item's package
            // name to the SDK.
            if (isAdSource(item.getVersionBean().getSource())) {
                CommonAd commonAd = getCommonAd(item.getVersionBean().getAdId(), false);
                if (commonAd != null) {
                    NeoStoreLog.debugWithTag(TAG, "onCommonAdDetailShow: appName = %s ", item.getAppName());
                    commonAd.OnAdDetailShow(item.getPackageName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始下载广告应用的时候调用
     */
    public static void onCommonAdDownloadStart(final String apkUrl, final String adId, final String bundle, final String extraInfo) {

        // The checks and SDK calls run on FixedThreadPool, not on the caller's thread. Nothing is
        // reported unless adId and bundle are non-empty and apkUrl equals "ad_source".
        NeoStoreLog.debugWithTag(TAG, "onCommonAdDownloadStart:" + bundle);

        FixedThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {


                try {
                    if (TextUtils.isEmpty(adId)) {
                        return;
                    }
                    if (TextUtils.isEmpty(bundle)) {
                        return;
                    }

                    if (!isAdSource(apkUrl)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Stays false when extraInfo cannot be parsed, because that exception is ignored.
                boolean fromAppDetail = false;

                try {
                    JSONObject extra = new JSONObject(extraInfo);
                    fromAppDetail = TextUtils.equals("AppDetail", extra.optString("pageType"));
                    NeoStoreLog.infoWithTag(TAG, "startController fromAppDetail = %s ", fromAppDetail ? "fromAppDetail" : "fromOtherPage");
                } catch (Exception e) {
                    //ignore
                }

                try {
                    // Passing true lets an ad that is no longer in commonAdCache be found among
                    // the SDK's ads being downloaded.
                    CommonAd commonAd = getCommonAd(adId, true);
                    if (commonAd != null) {
                        // When the download started outside the detail page, detail-show and click
                        // are reported first, in that order, and then download start. From the
                        // detail page only download start is sent.
                        if (!fromAppDetail) {
                            NeoStoreLog.debugWithTag(TAG, "onCommonAdDetailShow: appName = %s ", bundle);
                            commonAd.OnAdDetailShow(bundle);
                            commonAd.OnAdClick();
                            NeoStoreLog.debugWithTag(TAG, "onCommonAdClick: appName = %s ", bundle);
                        }
                        NeoStoreLog.debugWithTag(TAG, "onCommonAdDownloadStart: packageName = %s ", bundle);
                        commonAd.OnAppStartDownload(bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 整个广应用独立下载完成调用的时候调用
     */
    public static void onCommonAdDownloadComplete(final String apkUrl, final String adId, final String bundle) {
        // Unlike download start, this runs on the caller's thread. It uses the same three checks
        // on adId, bundle and apkUrl.
        try {
            if (TextUtils.isEmpty(adId)) {
                return;
            }
            if (TextUtils.isEmpty(bundle)) {
                return;
            }
            if (isAdSource(apkUrl)) {
                CommonAd commonAd = getCommonAd(adId, true);
                if (commonAd != null) {
                    NeoStoreLog.debugWithTag(TAG, "onCommonAdDownloadComplete: packageName = %s ", bundle);
                    commonAd.OnAppDownloadComplete(bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装完成&扫描结束的时候调用，到这个时候，应用才是真正把的安装完毕了
     */
    public static void onCommonAdInstallComplete(final String apkUrl, final String adId, final String bundle) {
        // The log line runs before the checks, so installs that get rejected are logged too.
        try {
            NeoStoreLog.debugWithTag(TAG, "onCommonAdInstallComplete: packageName = %s adId = %s source = %s  ", bundle, adId, apkUrl);
            if (TextUtils.isEmpty(adId)) {
                return;
            }
            if (TextUtils.isEmpty(bundle)) {
                return;
            }
            if (isAdSource(apkUrl)) {
                CommonAd commonAd = getCommonAd(adId, true);
                if (commonAd != null) {
                    NeoStoreLog.debugWithTag(TAG, "onCommonAdInstallComplete: packageName = %s ", bundle);
                    commonAd.OnAppInstallComplete(bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null adId returns null. The cache is checked first, and the SDK is asked only when
     * fromDownloading is true. For example, an id that is not cached gives null on the click path,
     * but on the download path it is looked up with AdManager.getDownloadingCommonAdItem.
     */
    private static CommonAd getCommonAd(String adId, boolean fromDownloading) {
        if (adId == null) {
            return null;
        }
        CommonAd commonAd = commonAdCache.get(adId);
        if (commonAd == null && fromDownloading) {
            commonAd = AdManager.getDownloadingCommonAdItem(adId);
        }
        NeoStoreLog.debugWithTag(TAG, "getCommonAd: adId is = %s commAd= %s ", adId, commonAd);
        return commonAd;
    }


    /**
     * 是否是来自广告源的应用
     */
    public static boolean isAdSource(String source) {
        // TextUtils.equals handles null, so a null source returns false.
        return TextUtils.equals(source, "ad_source");
    }

    /**
     * Maps an ad source to 1 and any other source, including null, to 0.
     */
    public static int getItemSource(String source) {
        return isAdSource(source) ? 1 : 0;
    }

    /**
     * With ad access off, the listener gets onAdError("not access", -1) at once and no request is
     * sent. If the SDK throws, the exception message is passed with code -1. A null listener is
     * skipped in both cases.
     */
    public static void requestNativeAd(NativeAd nativeAd, NativeAdListener nativeAdListener) {
        if (!ModelDelegate.getInstance().isAdPositionSdkAccess()) {
            if (nativeAdListener != null) {
                nativeAdListener.onAdError("not access", -1);
            }
            return;
        }

        try {
            AdManager.reqNativeAd(nativeAd, nativeAdListener);
        } catch (Exception e) {
            e.printStackTrace();
            NeoStoreLog.debugWithTag(TAG, "reqNativeAdException : " + e.getMessage());
            if (nativeAdListener != null) {
                nativeAdListener.onAdError(e.getMessage(), -1);
            }
        }
    }


    /**
     * 绑定定义一个 NativeAd 的BindData Proxy，当SDK 需要绑定数据的时候，直接bind
     */
    public static void bindNativeAd(final AdPosition adPosition, final ImageView adImg) {
        // Does nothing while the position holds no NativeResponse, so it only has an effect after
        // AdPosition.loadAd has stored one.
        NativeAd.NativeResponse nativeResponse = adPosition.getNativeResponse();
        if (nativeResponse != null) {
            adPosition.setBindDataProxy(new NativeAd.BindDataProxy<View[], String[]>() {
                public View[] bindImages(String[] urls) {
                    // Only the first URL is loaded, and the impression is recorded once the load
                    // has been requested. adImg is returned even when urls is null or empty.
                    if (urls != null && urls.length > 0) {
                        String url = urls[0];
                        NeoStoreLog.debugWithTag(TAG, "BindData: url = %s ", url);
                        ImageLoaderManager.getInstance().displayImage(url, adImg, CommonUtils.createImageOptions(R.drawable.ns_default_img));
                        adPosition.recordImpression(adImg); // 必须，记录展示

                    }
                    return new View[]{adImg};
                }

                @Override
                public View[] BindData(String[] urls) {
                    return bindImages(urls);
                }
            });
            adImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is forwarded to AdPosition.handleClick, which does nothing while
                    // there is no response.
                    adPosition.handleClick(adImg); // 广告点击上报
                }
            });
        }
    }

}
