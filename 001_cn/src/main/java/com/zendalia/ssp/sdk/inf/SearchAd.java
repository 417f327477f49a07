/*
 * Declares the search ad contract, shaped like NativeAd: requestAd reports through a
 * SearchAdListener, free releases the ad, and getOrigin exposes the underlying object.
 */
package com.zendalia.ssp.sdk.inf;

import android.support.annotation.Keep;
import android.view.View;

@Keep
public interface SearchAd {

    void requestAd(SearchAdListener mSearchAdListener);

    /**
     * 释放
     */
    void free();

    Object getOrigin();

    /**
     * SearcheResponse declares the same constants and methods as NativeAd.NativeResponse, but the
     * two types are unrelated, so neither can be assigned to the other.
     */
    @Keep
    interface SearcheResponse {
        int IMAGS = 1;// 图片

        int SMALL_IMAG = 2;// 小图片

        int BIG_IMAG = 3;// 大图片
        void setTitlBindDataProxy(BindDataProxy<View,String> TitlBindDataProxy);
        void setImagsBindDataProxy(BindDataProxy<View[],String[]> ImagsBindDataProxy);
        /**
         * 处理点击
         *
         * @param view
         */
        void handleClick(View view);

        void loadImage(View view, String imagUrl);

        int getType();

        void recordImpression(View view);

        void bindingTitle(int titleId);

        void bindingSub_title(int sub_titleId);

        void bindingImgUrl(int... imgId);

        String getTitle();

        String getSubTitle();

        String getSource();

        void bindingSource(int sourceId);

        boolean isDownloadApp();

        void downloadClick(View view);

        String getDownloadAppName();

        int getW();

        int getH();

        void closeClick(View v, int location, String text);
    }

    /**
     * This BindDataProxy is distinct from NativeAd.BindDataProxy even though the signatures match,
     * so proxies for search responses must implement this one.
     */
    @Keep
    interface BindDataProxy<T,D> {
        T BindData(D description);
    }
}
