/*
 * Declares the native ad contract. requestAd delivers results through a NativeAdListener, and each
 * NativeResponse offers getters for title, subtitle, source and size along with actions for
 * impressions, clicks and downloads. BindDataProxy lets the caller map ad data onto its own views.
 */
package com.zendalia.ssp.sdk.inf;

import android.support.annotation.Keep;
import android.view.View;

@Keep
public interface NativeAd {

    /**
     * 通过此接口向接入方回调广告
     */
    void requestAd(NativeAdListener listener);

    /**
     * 释放
     */
    void free();

    Object getOrigin();


    @Keep
    interface NativeResponse {
        int IMAGS = 1;// 图片

        int SMALL_IMAG = 2;// 小图片

        int BIG_IMAG = 3;// 大图片

        /**
         * The two proxies differ in arity: the title proxy maps one String to one View, and the
         * image proxy maps a String[] to a View[].
         */
        void setTitlBindDataProxy(BindDataProxy<View, String> TitlBindDataProxy);

        void setImagsBindDataProxy(BindDataProxy<View[], String[]> ImagsBindDataProxy);

        void handleClick(View view);

        void loadImage(View view, String imagUrl);

        int getType();

        void recordImpression(View lyView);

        /**
         * 绑定数据，调用该方法之前请先注册数据绑定代理{@link #setImagsBindDataProxy(BindDataProxy)}
         * {@link #setTitlBindDataProxy(BindDataProxy)}
         */
        void bindingTitle(int titleId);

        /**
         * 绑定数据，调用该方法之前请先注册数据绑定代理{@link #setImagsBindDataProxy(BindDataProxy)}
         * {@link #setTitlBindDataProxy(BindDataProxy)}
         */
        void bindingSub_title(int sub_titleId);

        /**
         * 绑定数据，调用该方法之前请先注册数据绑定代理
         * {@link #setTitlBindDataProxy(BindDataProxy)}
         * {@link #setImagsBindDataProxy(BindDataProxy)}
         */
        void bindingImgUrl(int... imgId);

        String getTitle();

        String getSubTitle();

        String getSource();

        /**
         * 绑定数据，调用该方法之前请先注册数据绑定代理{@link #setImagsBindDataProxy(BindDataProxy)}
         * {@link #setTitlBindDataProxy(BindDataProxy)}
         */
        void bindingSource(int sourceId);

        boolean isDownloadApp();

        void downloadClick(View view);

        String getDownloadAppName();

        int getW();

        int getH();

        void closeClick(View view, int location, String text);
    }

    @Keep
    interface BindDataProxy<T, D> {
        /**
         * Returns a T for the given D; NativeAdImpl passes calls to it through unchanged from the
         * wrapped SDK.
         */
        T BindData(D description);
    }
}
