/*
 * Shared base for banner and interstitial ads on top of AbstractAd. It holds a static registry of
 * slot ids claimed by live ads, so that a second request for a claimed slot is refused. It also
 * relays ready, error, show, close and click events to the single AdListener the caller set.
 * loadAd and loadAndShowAd differ only in the isShowNow flag set before requesting at the view's
 * size. A slot id is released on error, on removeSelf and when the ad view detaches.
 */
package com.zendalia.ssp.sdk.normal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.sdk.AbstractAd;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.listener.AdListener;

public abstract class AbsNormalAd extends AbstractAd {

    /**
     * Static, so it is shared by every instance: the key is the owning ad's hashCode and the value
     * is its slot id. Only requestAd adds entries.
     */
    private static SparseArray<String> sAdIds = new SparseArray<>();
    AdListener mAdListener;
    private AdShareClickListener adShareClickListener;


    /**
     * @param adSlotId 广告位id
     * @param adType   广告类型
     */
    AbsNormalAd(Context context, String adSlotId, ConstantPool.AdType adType, String adClass) {
        super(context, "", "", adSlotId, adType, adClass);
        LogUtils.d("AbsNormalAd: VER_CODE=1");
        // The global share-click listener is read once, here; setAdShareClickListener can still
        // replace it for this ad.
        if (AdManager.getAdShareClickListener() != null) {
            mAdController.setAdShareClickListener(AdManager.getAdShareClickListener());
        }
    }

    /**
     * 广告是否可以展现，true:已获得广告数据，可以展现，false: 没有获得广告数据
     */
    public boolean isAdReady() {
        return this.mAdInfo.isReady;
    }

    /**
     * 加载广告，安卓SDK接入时，建议调用loadAd()先将广告加载进来。loadAd()获取
     * 广告数据后并不会显示在界面上。调用showAd()后，才将广告显示在界面上。
     */
    public void loadAd() {
        this.mAdInfo.isShowNow = false;
        // The requested size comes from the subclass's view, e.g. a banner on a 1080 px wide
        // screen asks for 1080 x 172.
        requestAd(getAdView().getViewSize());
    }

    /**
     * 加载完广告，直接显示，安卓SDK接入时，可以调用loadAndShowAd()
     * 方法，来实现loadAd()方法获取了广告数据后，立即显示在界面上的效果
     */
    public void loadAndShowAd() {
        this.mAdInfo.isShowNow = true;
        requestAd(getAdView().getViewSize());
    }

    /**
	* SDK内部监听, 移除本广告id, 再在主线程通知外部监听
	* @param msg    错误提示信息
	 * @param code   错误码
	 */
    @Override
    public void onAdError(final String msg, int code) {
        // The slot is released before the listener is posted, so a new request made from inside
        // onAdError is not refused by this ad's own entry.
        removeadSlotId();
        Utils.runInMainThread(new Runnable() {

            @Override
            public void run() {
                // The listener is read when the runnable runs, not when it is posted.
                if (mAdListener != null) {
                    mAdListener.onAdError(msg, code);
                }
            }
        });
        super.onAdError(msg, code);
    }

    @Override
    protected void onAdReady() {
        // Unlike onAdError, the null check happens before posting, so with no listener nothing is
        // queued.
        if (mAdListener == null) {
            return;
        }
        Utils.post(new Runnable() {
            @Override
            public void run() {
                mAdListener.onAdReady();
            }
        });
    }

    @Override
    protected void onAdViewShow() {
        LogUtils.i("start call onDisplayAd() " + LogUtils.formatDate(System.currentTimeMillis()));
        LogUtils.d("onDisplayAd onAdViewShow: VER_CODE=1");
        if (mAdListener != null) {
            // Called on the current thread; it is not posted to the main thread.
            mAdListener.onDisplayAd();
        }
    }

    @Override
    protected void onCloseAd(int reason) {
        // reason 4 is not passed on to the listener
        if (mAdListener != null && reason != 4) {
            mAdListener.onCloseAd(reason);
        }
    }

    protected void removeAdID() {
        removeadSlotId();
    }

    @Override
    protected void removeSelf() {
        super.removeSelf();
        removeadSlotId();
    }

    /**
     * Matches by slot id value, not by key, so it also removes entries that other instances
     * registered for the same slot. Any exception is swallowed.
     */
    public void removeadSlotId() {
        try {
            for (int i = 0; i < sAdIds.size(); i++) {
                if (sAdIds.get(sAdIds.keyAt(i)).equals(mAdParameter.adSlotId)) {
                    sAdIds.remove(sAdIds.keyAt(i));
                    i = 0;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void requestAd(int[] size) {
        // A request for a slot that is already registered returns with only a log line; the
        // listener gets no error callback.
        boolean needRemoveAdID = false;
        for (int i = 0; i < sAdIds.size(); i++) {
            if (sAdIds.get(sAdIds.keyAt(i)).equals(mAdParameter.adSlotId)) {
                needRemoveAdID = true;
                break;
            }
        }
        if (needRemoveAdID) {
            LogUtils.d("一个adSlotId 只支持一个广告位");
            return;
        }
        // Native, search and carousel ads never register, so they are never refused by the check
        // above. For example, a second non-carousel banner on the same slot id is refused while
        // the first holds it.
        if (this.mAdParameter.adType != ConstantPool.AdType.NATIVE
                && this.mAdParameter.adType != ConstantPool.AdType.SEARCH
                && !this.mIsCarousel) {
            sAdIds.put(hashCode(), mAdParameter.adSlotId);
        }
        super.requestAd(size);
    }

    public void setAdShareClickListener(AdShareClickListener l) {
        mAdController.setAdShareClickListener(l);
    }

    /**
     * SDK外部设置
     */
    public void setHjAdListener(AdListener adListener) {
        // A null argument is ignored, so passing null cannot clear an existing listener.
        if (adListener != null) {
            mAdListener = adListener;
        }
    }

    /**
     * Being an inner class, it reaches the outer ad's listener and slot registry; detaching the
     * view releases the slot so a later attach can request again.
     */
    abstract class AbsAdView extends AbstractAdView {
        @SuppressLint("ClickableViewAccessibility")
        protected AbsAdView(Context context) {
            super(context);
        }

        /**
         * 视图被点击
         */
        @Override
        protected void onClickAd(int type) {
            if (mAdListener != null) {
                mAdListener.onClickAd(type);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            removeadSlotId();
        }

    }


}
