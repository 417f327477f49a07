/*
 * Observable model for one native ad slot. loadAd asks AdManagerProxy for a native ad for adId,
 * keeps the first response returned, and tells observers and an optional listener whether the load
 * succeeded or failed. A task on the thread pool waits about one second and, if neither SDK
 * callback has set requestDone by then, reports failure with status 6 on the main thread. After a
 * response is stored, recordImpression, setBindDataProxy and handleClick pass calls through to it,
 * and each does nothing while it is null. status changes only through setStatus and is read by
 * isReady.
 */
package cn.dradaria.wear.utils.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.ObservableModel;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.thread.FixedThreadPool;

import com.zendalia.ssp.sdk.normal.NativeAd;

import java.util.List;

public class AdPosition extends ObservableModel {
    private static final String TAG = "AdPosition";
    private int adId;
    /**
     * Starts at -1, so isReady stays false until setStatus gives 0 (with a response) or 2.
     */
    private int status = -1;
    private NativeAd.NativeResponse nativeResponse;
    /**
     * Reset at the start of each load and set by either SDK callback. The timeout task reads it
     * from another thread.
     */
    private boolean requestDone;

    /**
     * Observers receive the status code as the notification argument.
     */
    private void notifyAdStatus(int status) {
        setChanged();
        notifyObservers(status);
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void loadAd(final Activity activity, final AdPositionListener adPositionListener) {
        // A null activity or disabled ad access fails at once with status 6, and no request or
        // timer is started.
        if (activity == null || !ModelDelegate.getInstance().isAdPositionSdkAccess()) {
            if (adPositionListener != null) {
                adPositionListener.onFailure();
            }
            notifyAdStatus(6);
            return;
        }

        requestDone = false;
        NeoStoreLog.debugWithTag(TAG, "start load ,onAdId = %s ", adId);
        FixedThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Here this is the anonymous Runnable, so the wait uses its own monitor.
                    // Nothing shown ever notifies it, so it normally lasts the full second; an
                    // interruption also falls through to the check.
                    synchronized (this) {
                        wait(1000);
                    }
                } catch (Exception e) {
                    // a timeout check follows regardless of interruption
                }
                if (!requestDone) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            NeoStoreLog.debugWithTag(TAG, "timeOut ,onAdId = %s ", adId);
                            if (adPositionListener != null) {
                                adPositionListener.onFailure();
                            }
                            notifyAdStatus(6);
                        }
                    });
                }
            }
        });

        // The int adId is passed to the SDK as a string.
        AdManagerProxy.requestNativeAd(new NativeAd(activity, String.valueOf(adId)), new NativeAdAdapter() {
            @Override
            public void onAdError(String message, int errorCode) {
                super.onAdError(message, errorCode);
                requestDone = true;
                NeoStoreLog.debugWithTag(TAG, "onAdErrorCode:%s ,onAdId = %s ", errorCode, adId);
                // The failure is reported only when no response is held yet, so a slot that loaded
                // earlier keeps its ad. Observers get the SDK's error code here, not 6.
                if (nativeResponse == null) {
                    if (adPositionListener != null) {
                        adPositionListener.onFailure();
                    }
                    notifyAdStatus(errorCode);
                }

            }

            @Override
            public void onAdReach(List<NativeAd.NativeResponse> nativeResponses) {
                super.onAdReach(nativeResponses);
                requestDone = true;
                NeoStoreLog.debugWithTag(TAG, "onAdReach: onAdId = %s", adId);
                // On success, observers are notified with no argument; on failure they get an int
                // status.
                if (!CommonUtils.isListEmpty(nativeResponses)) {
                    nativeResponse = nativeResponses.get(0);
                    if (adPositionListener != null) {
                        adPositionListener.onSuccess();
                    }
                    setChanged();
                    notifyObservers();
                } else {
                    if (adPositionListener != null) {
                        adPositionListener.onFailure();
                    }
                    notifyAdStatus(6);
                }
            }
        });
    }

    /**
     * Set only after a response exists, so calls made before the load finishes do not use up the
     * one impression.
     */
    private boolean impressionRecorded;

    /**
     * Synchronized on this AdPosition, so two threads cannot both record an impression.
     */
    public void recordImpression(View view) {
        synchronized (this) {
            if (impressionRecorded) {
                return;
            }
            try {
                if (nativeResponse != null) {
                    impressionRecorded = true;
                    nativeResponse.recordImpression(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setBindDataProxy(NativeAd.BindDataProxy<View[], String[]> bind) {
        try {
            if (nativeResponse != null) {
                nativeResponse.setImagsBindDataProxy(bind);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void handleClick(View view) {
        try {
            if (nativeResponse != null) {
                nativeResponse.handleClick(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NativeAd.NativeResponse getNativeResponse() {
        return nativeResponse;
    }

    /**
     * For example, status 0 with a response gives true, status 2 gives true even without a
     * response, and -1 gives false.
     */
    public boolean isReady() {
        return (nativeResponse != null && getStatus() == 0)
                || getStatus() == 2;
    }
}
