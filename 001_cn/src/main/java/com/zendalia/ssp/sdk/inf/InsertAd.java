package com.zendalia.ssp.sdk.inf;

import android.support.annotation.Keep;
import android.view.View;

import com.zendalia.ssp.sdk.listener.AdListener;

@Keep
public interface InsertAd {
    /**
     * 加载广告
     */
    void loadAd();

    /**
     * 是否准备好
     *
     * @return boolean
     */
    boolean isAdReady();

    /**
     * 展示广告
     */
    void showAd();

    /**
     * @return view
     * @Title: getAdView
     * @Description: 获取广告视图
     */
    View getAdView();

    /**
     * @return void
     * @Title: clearAd
     * @Description: 清除广告借口
     */
    void clearAd();

    /**
     * @return void
     * @Title: setHjAdListener
     * @Description: 添加广告加载回调
     */
    void setHjAdListener(AdListener listenr);

    /**
     * Returns the underlying ad object behind this interface. Callers must cast it to the concrete
     * type to use it.
     */
    Object getOrigin();
}
