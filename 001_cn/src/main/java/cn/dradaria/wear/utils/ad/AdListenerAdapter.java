package cn.dradaria.wear.utils.ad;

import com.zendalia.ssp.sdk.listener.AdListener;

/**
 * An AdListener that ignores every event; a caller overrides the ones it needs.
 */
public class AdListenerAdapter implements AdListener {

    @Override
    public void onAdReady() {
    }

    @Override
    public void onDisplayAd() {
    }

    @Override
    public void onClickAd(int clickType) {
    }

    @Override
    public void onCloseAd(int closeType) {
    }

    @Override
    public void onAdError(String msg, int errorCode) {
    }
}
