/*
 * Holds one ad slot's id and type, and loads a native ad for it through AdManagerProxy. The first
 * response is kept for later binding, impression and click calls. loadAd fails at once when there
 * is no activity or the SDK is not initialised, and reports success straight away for type 2
 * without a request. Otherwise it races the SDK callbacks against a one-second timer thread, and
 * the adLoaded flag lets the first side that sets it notify the listener. recordImpression,
 * setBindDataProxy and onAdClick do nothing while nativeResponse is null.
 */
package cn.dradaria.thememanager.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.widget.PriorityThread;

import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.listener.NativeAdListener;
import com.zendalia.ssp.sdk.normal.NativeAd;

import java.util.List;

/**
 * Description : 广告加载器，装载广告ID、广告类型及广告相关数据并进行加载
 */
public class AdLoader {

    private int adId;
    private int adType;
    private NativeAd.NativeResponse nativeResponse;

    /**
     * Set false at the start of each request and true by whichever of the timeout or the SDK
     * callbacks runs first. Later arrivals see true and return.
     */
    private boolean adLoaded;

    /**
     * Limits recordImpression to one impression per loader. Nothing resets it, not even a new
     * loadAd.
     */
    private boolean impressionRecorded;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    /**
     * 开始加载广告，并在{@link AdLoadListener} 接口中回调广告加载结果
     *
     * @param activity            用于加载广告用的activity上下文
     * @param cardType            需要加载的广告的对应的卡片类型
     * @param listener            接收广告加载结果回调
     */
    public void loadAd(Activity activity, ThemeDataTypes.CardType cardType, final AdLoadListener listener) {
        ThemeLog.debug("Advertisement","start load, adId =  " + adId + ", adType = " + adType + ", cardType = " + cardType );
        if (activity == null) {
            if (listener != null) {
                listener.onAdLoadFailure();
            }
            return;
        }
        if (!AdManager.isAdInit()) {
            ThemeLog.infoAlways("Advertisement","loadData AdManager is not init");
            if (listener != null) {
                listener.onAdLoadFailure();
            }
            return;
        }
        // Type 2 skips the native request entirely, so nativeResponse keeps whatever value it
        // already had.
        if (adType == 2) {
            if (listener != null) {
                listener.onAdLoadSuccess();
            }
            return;
        }
        adLoaded= false;

        // 开启超时线程，1000ms后检测是否有广告加载，
        // 超时没加载到则认为加载失败，并且回调失败
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                // Waits on the Runnable's own monitor, which nothing notifies, so this acts as a
                // 1000 ms pause. An interrupt just ends the wait early.
                try {
                    synchronized (this) {
                        wait(1000);
                    }
                } catch (Exception ignored) {
                }

                if (!adLoaded) {
                    // The timeout failure is posted to the main looper, so that callback runs on
                    // the UI thread. adLoaded is checked again there because an SDK callback may
                    // have arrived between the first check and the posted run.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (adLoaded) {
                                return;
                            }
                            adLoaded = true;
                            ThemeLog.debug("Advertisement","timeOut ,onAdId = " + adId);
                            if (listener != null) {
                                listener.onAdLoadFailure();
                            }
                        }
                    });
                }
            }
        }
        ).start();

        // The SDK receives the ad id as a decimal string; for example, adId 1234 is sent as
        // "1234".
        AdManagerProxy.requestNativeAd(new NativeAd(activity, String.valueOf(adId)), new NativeAdListener() {
            @Override
            public void onAdError(String msg, int code) {
                if (adLoaded) {
                    return;
                }
                adLoaded = true;
                ThemeLog.infoAlways("Advertisement","onAdErrorCode:" + code  + " ,onAdId =  " + adId);
                // Failure is reported only when no earlier response is held. A loader reused after
                // a success keeps its old nativeResponse and stays silent here.
                if (nativeResponse == null && listener != null) {
                    listener.onAdLoadFailure();
                }
            }

            @Override
            public void onAdReach(List<NativeAd.NativeResponse> list) {
                if (adLoaded) {
                    return;
                }
                adLoaded = true;
                ThemeLog.debug("Advertisement","onAdReach: onAdId = " + adId);
                if (list != null && !list.isEmpty()) {
                    // Only the first ad in the list is kept; the rest are ignored.
                    nativeResponse = list.get(0);
                    if (listener != null) {
                        listener.onAdLoadSuccess();
                    }
                } else if (listener != null) {
                    listener.onAdLoadFailure();
                }

            }
        });
    }
    public void recordImpression(View view){
        // Synchronising on the loader stops two concurrent calls from both sending. The flag is
        // set only when a response exists, so a call made before any ad arrives leaves room for a
        // later attempt.
        synchronized (this) {
            if(impressionRecorded){
                return;
            } else {
                try {
                    if (nativeResponse != null) {
                        impressionRecorded = true;
                        nativeResponse.recordImpression(view);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * With no response nothing is bound, and SDK exceptions are printed rather than rethrown.
     */
    public void setBindDataProxy(NativeAd.BindDataProxy<View[], String[]> bindDataProxy){
        try {
            if(nativeResponse != null) {
                nativeResponse.setImagsBindDataProxy(bindDataProxy);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * Passes the clicked view to the SDK. Without a response the click is only logged.
     */
    public void onAdClick(View view) {
        ThemeLog.debug("Advertisement", "onNativeAdClick adId = " + adId);
        try {
            if(nativeResponse != null) {
                nativeResponse.handleClick(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NativeAd.NativeResponse getNativeResponse() {
        return nativeResponse;
    }
}
