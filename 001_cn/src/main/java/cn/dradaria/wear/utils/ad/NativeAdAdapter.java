/*
 * Empty implementation of NativeAdListener, so subclasses such as the one in AdPosition override
 * only the callbacks they need.
 */
package cn.dradaria.wear.utils.ad;

import com.zendalia.ssp.sdk.listener.NativeAdListener;
import com.zendalia.ssp.sdk.normal.NativeAd;

import java.util.List;

public abstract class NativeAdAdapter implements NativeAdListener {
    @Override
    public void onAdError(String message, int errorCode) {

    }

    @Override
    public void onAdReach(List<NativeAd.NativeResponse> list) {

    }
}
