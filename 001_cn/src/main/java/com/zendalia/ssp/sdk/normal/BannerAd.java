/*
 * Banner ad that starts loading and showing as soon as it is constructed and then refreshes
 * itself. recycleTask is the shared refresh job: it is queued after certain error codes and
 * certain click states, and cancelled on other click states, on detach and on recycle.
 * Non-carousel banners draw a close button, request again on every attach and register their slot
 * id; carousel banners do none of these.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

public class BannerAd extends AbsNormalAd implements ClickAdStateChangListener {

    /**
	 * Banner广告重新获取任务
	 *
	 */
    private Runnable recycleTask = new Runnable() {

        @Override
        public void run() {
            // Refreshes only while attached. The controller is called directly, so the base
            // class's slot-id check is bypassed.
            if (getAdView().isAttachToWindow()) {
                mAdInfo.isShow = false;
                mAdController.requestAd(mAdParameter, mErrorInfo, BannerAd.this);
            }
        }
    };

    public BannerAd(Activity context, String adSlotId, boolean isCarousel) {
        super(context, adSlotId, ConstantPool.AdType.BANNER, "");
        this.mIsCarousel = isCarousel;
        this.loadAndShowAd();
    }

    public BannerAd(Activity context, String adSlotId) {
        super(context, adSlotId, ConstantPool.AdType.BANNER, "");
        this.mIsCarousel = false;
        this.loadAndShowAd();
    }

    /**
     * Banner广告可重新获取, 超出阈值时间, 进行重新获取
     *
     * @param errorCode 错误码
     * @return true:可重新获取
     */
    private boolean canReloadAd(int errorCode) {
        // Only these five codes lead to a refresh; any other error is reported with no retry.
        if (errorCode == 6 || errorCode == -1280
                || errorCode == -2 || errorCode == -3
                || errorCode == -4) {
            return true;
        }
        return false;
    }

    @Override
    protected AbsAdView createAdView(Context context) {
        return new BannerAdView(context);
    }

    @Override
    protected String getDefaultImg() {
        LogUtils.d("defaultImg:" + "nubia_ad/default_banner.jpg");
        return "nubia_ad/default_banner.jpg";
    }

    @Override
    protected void onAdClose(int reason) {
        // Reason 4 leaves the banner in place; any other close removes it and releases its slot.
        if (4 == reason) {
            return;
        }
        removeSelf();
    }

    @Override
    public void onAdError(final String msg, final int code) {
        // Both branches report through the base class first, which releases the slot and notifies
        // the listener; only retryable codes also queue recycleTask.
        if (!canReloadAd(code)) {
            super.onAdError(msg, code);
            return;
        }
        super.onAdError(msg, code);
        // 间隔至少1分钟后重新获取
        Utils.postDelayed(recycleTask, Math.max(Config.BANNER_REQUEST_INTERVAL, 60 * 1000));
    }

    @Override
    public void onClickAdStateChang(int state) {
        // States not listed leave any pending refresh as it is.
        switch (state) {
            case 1:
            case 16: {// 停止重新获取
                Utils.removeCallbacks(recycleTask);
            }
            break;
            case 2:
            case 17:
            case 18: {// 1秒后重新获取
                Utils.postDelayed(recycleTask, 1000);
            }
            break;
        }
    }

    /**
     * 设置banner 图片高度*
     *
     * @param scal 不能小于0.1, 不能大于1
     */
    public void setViewScale(Double scal) {
        // Values outside 0.1 to 1 are ignored without notice, e.g. 0.25 on a 1080 px screen gives
        // a height of 270.
        if (scal < 0.1) {
            return;
        }
        if (scal > 1) {
            return;
        }
        ((BannerAdView) getAdView()).setScale(scal);

    }

    public final class BannerAdView extends AbsAdView {
        /**
         * With the default 0.16, a 1080 px wide screen gives a height of (int) 172.8 = 172.
         */
        private double SCAL_HEIGHT = 0.16;

        BannerAdView(Context context) {
            super(context);
        }

        private void setScale(Double scal) {
            SCAL_HEIGHT = scal;
        }

        @Override
        public int[] getViewSize() {
            return new int[] { this.screenSizes[0], (int) (this.screenSizes[0] * SCAL_HEIGHT) };
        }

        @Override
        protected void drawView(Canvas g) {
            if (!BannerAd.this.mIsCarousel) {
                // Carousel banners get no close button; the ad mark and the logo are always drawn.
                this.drawCloseView(g, this.getSmartSize(30), null, this.getSmartSize(8));
            }
            this.drawAdMark(g, this.getSmartSize(20), this.getSmartSize(8));
            this.drawLogo(g, 1.0f);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (!BannerAd.this.mIsCarousel) {
                // If the constructor's request still holds the slot id, this request is dropped by
                // the base class's slot check.
                BannerAd.this.loadAndShowAd();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // For carousel banners neither the refresh is cancelled nor the base detach handling,
            // which releases the slot, runs.
            if (!BannerAd.this.mIsCarousel) {
                Utils.removeCallbacks(recycleTask);
                super.onDetachedFromWindow();
            }
        }

        public void recycleBannerView() {
            // The refresh is cancelled first, so a pending task cannot request for a view that is
            // being recycled.
            Utils.removeCallbacks(recycleTask);
            BannerAd.this.removeadSlotId();
            this.recycleView();
        }

    }

}
