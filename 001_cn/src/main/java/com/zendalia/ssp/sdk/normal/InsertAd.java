/*
 * Interstitial ad shown inside an AlertDialog over the host activity. The constructor builds a
 * dialog that cannot be cancelled, and whose dismissal closes the ad. The caller loads the ad,
 * then calls showAd on the UI thread: it shows the view, runs checkView on a background pool and
 * clears isReady, so each load allows one show. When the view reports it is shown, onAdViewShow
 * places it in the dialog. Closing dismisses the dialog and removes the ad.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 插屏广告
 *
 */

public class InsertAd extends AbsNormalAd {

    private AlertDialog adDialog;

    /**
     * Held weakly; onAdViewShow skips the dialog once the activity is gone or finishing.
     */
    private WeakReference<Activity> mWeak;

    public InsertAd(Activity context, String adSlotId) {
        super(context, adSlotId, ConstantPool.AdType.INSERT, "");
        mWeak = new WeakReference<Activity>(context);
        adDialog = new AlertDialog.Builder(mWeak.get()).create();
        // It stays uncancelable until onAdViewShow installs the content and sets it to true; a
        // dismissal then runs closeView(2).
        adDialog.setCancelable(false);
        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.i("InsertAd adDialog onDismiss ");
                closeView(2);
            }
        });
    }

    /**
     * 删除广告内存占用。在调用本方法之前，
     * 开发者已经确保广告已经展示在界面上，而且已经点击关闭广告按钮或其它方
     * 法主动将广告关闭
     */
    public void clearAd() {
        // Acts only while isReady is true; showAd sets it back to false.
        if (isAdReady()) {
            removeSelf();
        }
    }

    /**
     * 界面上显示广告
     */
    public void showAd() {
        // Thread id 1 is taken as the UI thread, as the log below says; any other thread only logs
        // and gets no listener callback.
        if (Thread.currentThread().getId() == 1) {
            if (this.mAdInfo.isReady) {
                this.mAdInfo.isDismiss = false;
                this.mAdInfo.isShow = this.getAdView().showAdView();
                ThreadManager.getCheckViewPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        checkView();
                    }
                });
                // Cleared so that calling showAd again without a new load reports error -5.
                this.mAdInfo.isReady = false;
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError("请先调用InsertAd.loadAd()", -5);
                }
            }
        } else {
            LogUtils.e("PLZ call InsertAd.showAd() in UI thread");
        }
    }

    @Override
    protected AbsNormalAd.AbsAdView createAdView(Context context) {
        return new InsertAdView(context);
    }

    @Override
    protected String getDefaultImg() {
        return null;
    }

    @Override
    protected void onAdClose(int reason) {
        try {
            // Dismissing also fires the dismiss listener and with it closeView(2); exceptions are
            // printed and not rethrown.
            if (adDialog != null && adDialog.isShowing()) {
                LogUtils.i(" InsertAd  onAdClose  adDialog.dismiss()");
                adDialog.dismiss();
            }
            LogUtils.i(" InsertAd  onAdClose  removeSelf");
            removeSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onAdViewShow() {
        if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
            // The dialog is shown before setContentView, because AlertDialog installs its own
            // layout when first shown and would replace any earlier content.
            adDialog.show();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getAdView().getViewSize()[0],
                    getAdView().getViewSize()[1]);
            params.gravity = Gravity.CENTER;
            adDialog.setContentView(getAdView(), params);
            adDialog.setCancelable(true);
        }
        // The listener's onDisplayAd runs even when the dialog was skipped.
        super.onAdViewShow();
    }

    /**
     * 插屏广告View
     */
    private final class InsertAdView extends AbsAdView {

        private static final double SCAL_WIDTH = 0.9;

        private static final double SCAL_HEIGHT = 0.75;

        public InsertAdView(Context context) {
            super(context);
        }

        @Override
        public int[] getViewSize() {
            // On a 1080 px wide screen this gives 972 x 729 (972 * 0.75).
            final int adWidth = (int) (this.screenSizes[0] * SCAL_WIDTH);
            final int adHeight = (int) (adWidth * SCAL_HEIGHT);
            return new int[] { adWidth, adHeight };
        }

        @Override
        protected void drawView(Canvas g) {
            this.drawCloseView(g, this.getSmartSize(36), null, this.getSmartSize(12));
            this.drawAdMark(g, this.getSmartSize(26), this.getSmartSize(8));
            this.drawLogo(g, 1.3f);

        }

    }

}
