/*
 * AdLoader reports the result of an ad load through these two callbacks.
 */
package cn.dradaria.thememanager.ad;

/**
 * Description : 用于触发广告加载完成后触发相应操作
 */
public interface AdLoadListener {
    void onAdLoadSuccess();
    void onAdLoadFailure();
}
