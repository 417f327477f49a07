/*
 * An AdListener whose every method ignores its arguments, for calls that require a listener but
 * need no callbacks.
 */
package cn.dradaria.thememanager.ad;

import com.zendalia.ssp.sdk.listener.AdListener;

public class EmptyAdListener implements AdListener {
    @Override
    public void onAdReady() {

    }

    @Override
    public void onDisplayAd() {

    }

    @Override
    public void onClickAd(int i) {

    }

    @Override
    public void onCloseAd(int closeType) {

    }

    @Override
    public void onAdError(String msg, int code) {

    }
}
