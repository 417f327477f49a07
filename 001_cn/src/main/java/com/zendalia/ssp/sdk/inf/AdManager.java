package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd;
import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.ArrayList;

/**
 * 广告管理者接口
 */
@Keep
public interface AdManager {


    /**
     * 广告管理中心初始化接口
     *
     * @param context ApplicationContext
     * @param appid   产品id
     * @param isDebug 开启debug开关
     */
    boolean init(Context context, String appid, boolean isDebug);


    /**
     * 广告管理中心初始化接口
     *
     * @param context ApplicationContext
     * @param appid   产品id
     */
    boolean init(Context context, String appid);

    /**
     * AdManagerImpl.onDestroy releases resources only when this returns true.
     */
    boolean isAdInit();

    void setAppid(String appid);

    /**
     * Must be set before init(). The implementation passes the listener on during init, so setting
     * it later is not seen there.
     */
    void setAdUpgradeListener(AdUpgradeListener listener);

    /**
     * AdInfFactory calls this when it replaces the instance after a module upgrade.
     */
    void onDestroy();

    /**
     * 崩溃测试
     */
    void crashTest();

    /**
     * 启动开屏广告（适用代码直接开屏的情况）
     *
     * @param activity 容器Activity
     * @param splashId SplashAd对象
     * @param listener 广告监听
     */
    void showSplashAd(Activity activity, SplashAd splashId, AdListener listener);

    /**
     * 启动开屏广告（适用代码直接开屏的情况）
     *
     * @param activity 容器Activity
     * @param splashId SplashAd对象
     */
    void showSplashAd(Activity activity, SplashAd splashId);

    /**
     * Shows a splash ad from a target class and an ad id, without a SplashAd object.
     */
    void showSplashAd(Activity activity, Class clazz, String adId, AdListener adListener);

    void showSplashAd(Activity activity, Class clazz, String adId);

    /**
     * 显示banner
     *
     * @param marginBottom 距离底部多少距离
     */
    void showBanner(Activity activity, String adId, int marginBottom);


    /**
     * 显示banner
     *
     * @param marginBottom 距离底部多少距离
     */
    void showBanner(Activity activity, String adId, int marginBottom, AdListener listener);

    /**
     * The parameter is named context but must be an Activity.
     */
    void showInsertAdView(Activity context, String adId);

    void showInsertAdView(Activity context, String adId, AdListener listener);


    /**
     * 搜索广告
     *
     * @param searchAd 搜索广告
     * @param listener 监听器
     */
    void reqSearchAd(SearchAd searchAd, SearchAdListener listener);

    /**
     * 信息流
     *
     * @param nativeAd 信息流广告
     * @param listener 监听器
     */
    void reqNativeAd(NativeAd nativeAd, NativeAdListener listener);

    /**
     * 设置广告分享回调接口
     */
    void setAdShareClickListener(AdShareClickListener shareClickListener);

    /**
     * 根据广告的slotId 生成对应的广告
     */
    ArrayList<CommonAd> generateCommonAd(String slotId);

    /**
     * 根据adId 获取正在下载的当前CommonAdItem
     */
    CommonAd getDownloadingCommonAdItem(String adId);

    /**
     * 获取广告分享的回调监听器
     */
    AdShareClickListener getAdShareClickListener();
}
