/*
 * Shows an ad's landing page full screen in a dialog that hosts the web view built by
 * BrowserPagNative, and reports each stage to a ClickAdStateChangListener as a number: 5 when load
 * is called, 1 just before showing, 3 when a page starts loading, 4 when it finishes and 2 on
 * dismiss. setWebPagListener must be called before load for those codes to arrive. The page object
 * calls back into this class for close clicks and load events, and dismissing the dialog removes
 * and destroys that page. On the first page start, click tracking for the ad can be reported once.
 */
package com.zendalia.ssp.base.core.view.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * @字段说明 全屏模式的App内浏览器
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BrowserDialog implements DialogInterface.OnDismissListener,
        DialogInterface.OnKeyListener,
        DialogInterface.OnShowListener,
        BrowserPagNative.BrowserPageStateListener {
    /**
     * Held weakly; init and load read it again each time and stop when the context is gone.
     */
    private WeakReference<Context> mContextWeak;
    private AlertDialog dialog;
    private BrowserPagNative pagNative;
    private ClickAdStateChangListener listener;
    private Ad mAd;

    public BrowserDialog(WeakReference<Context> context, Ad ad) {
        this.mContextWeak = context;
        this.mAd = ad;
        init();
    }

    private void init() {
        try {
            // With no context, dialog and pagNative stay null, so a later load only emits code 5
            // and returns.
            if (mContextWeak.get() == null) {
                return;
            }
            pagNative = new BrowserPagNative(mContextWeak.get(), this);
            dialog = new AlertDialog.Builder(mContextWeak.get(),
                    AlertDialog.THEME_TRADITIONAL).create();
            dialog.setOnKeyListener(this);
            dialog.setOnShowListener(this);
            dialog.setOnDismissListener(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load(final String url, final boolean isFromSysAlertWindow) {
        if (listener != null) {
            listener.onClickAdStateChang(5);
        }
        if (mContextWeak.get() != null && mContextWeak.get() instanceof Activity) {
            Activity activity = (Activity) mContextWeak.get();
            if (activity.isFinishing()) {
                return;
            }
        }
        // A second load while the dialog is already showing does nothing beyond emitting code 5.
        if (dialog != null && !dialog.isShowing()) {
            Window window = dialog.getWindow();
            if (window == null) {
                LogUtils.e("window == null");
                return;
            }
            // The window type must be set before show adds the window; the system-alert type lets
            // the dialog appear without a visible activity and needs the SYSTEM_ALERT_WINDOW
            // permission.
            if (isFromSysAlertWindow) {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            if (null != listener) {
                listener
                        .onClickAdStateChang(1);
            }
            dialog.show();
            // The size is applied after show so the window is stretched to fill the screen.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            if (pagNative.getWebPage() == null) {
                return;
            }
            dialog.setContentView(pagNative.getWebPage(),
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            // Clearing these flags lets the web page's input fields take focus and raise the soft
            // keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            pagNative.loadUrl(url);
        }
    }

    @Override
    public void onCloseBtnClick() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (null != listener) {
            listener
                    .onClickAdStateChang(2);
        }
        pagNative.removeAllView();
        pagNative.destroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // On release, the back key first steps back in the web history; only when goBack returns
        // false is the key left to the dialog, which then closes.
        return (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP && pagNative
                .goBack());
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onWebLoadFinish() {
        if (null != listener) {
            listener
                    .onClickAdStateChang(4);
        }
    }

    @Override
    public void onWebStartLoad() {
        if (null != listener) {
            listener
                    .onClickAdStateChang(3);
        }
        // isSubmitClkTrk lives on the Ad, so the click is reported at most once per ad, even
        // across later pages or dialogs.
        if (mAd.ctop == 1 && !mAd.isSubmitClkTrk) {
            LogUtils.i("web 页开始加载   " + "页面开始加载发送点击监播");
            mAd.isSubmitClkTrk = true;
            ReportTrackerManager.getInstance().reportTrack(mAd.getTracks(1), mAd.soft_src);
        }
    }

    public void setWebPagListener(ClickAdStateChangListener listener) {
        this.listener = listener;
    }

    public void setonShareClickListener(AdShareClickListener l) {
        pagNative.setAdShareClickListener(l);
    }
}
