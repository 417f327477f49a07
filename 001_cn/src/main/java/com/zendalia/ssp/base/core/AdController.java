/*
 * Turns ad interactions into actions. clickAd picks a path from the ad's interaction_type: an
 * in-app web page, a download, an external browser or a deep link. The download paths may first
 * open an installed app or an app store, resolve a real download URL, ask for a file name and a
 * non-wifi confirmation, then hand a DownloadItem to DownLoadManager. Progress goes to the
 * ClickAdStateChangListener as integer state codes through onClickAdStateChang, and tracking URLs
 * go out through reportTracker, which sends display and click tracks at most once per Ad using
 * flags stored on the Ad itself. The controller also forwards ad requests and close feedback to
 * their processors, measures whether an ad view is covered, and loads images.
 */
package com.zendalia.ssp.base.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zendalia.ssp.base.SDKInfo;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.download.DownLoadManager;
import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;
import com.zendalia.ssp.base.core.frame.interfaces.IAdControl;
import com.zendalia.ssp.base.core.frame.interfaces.IAdInnerView;
import com.zendalia.ssp.base.core.frame.listeners.AdCloseListener;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.frame.listeners.TrackerTaskListener;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.CloseAdSendProcessor;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.request.ad.RequestUrlProcessor;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;
import com.zendalia.ssp.base.core.view.AdInnerView;
import com.zendalia.ssp.base.core.view.DownloadDialog;
import com.zendalia.ssp.base.core.view.imageloader.ImageLoader;
import com.zendalia.ssp.base.core.view.web.BrowserDialog;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AdController implements IAdControl {

    /**
     * Set only by requestAd, which passes the same object on to RequestAdManager.
     */
    private ErrorInfo mErrorInfo;
    /**
     * Handed to ReportTrackerManager on every reportTracker call; it may be null if
     * setTrackerTaskListener was never called.
     */
    private TrackerTaskListener trackerListener;
    /**
     * Receives the integer state codes from onClickAdStateChang and is also given to BrowserDialog
     * as its page listener; while null, state codes are silently dropped.
     */
    private ClickAdStateChangListener clickListener;
    /**
     * Passed to each BrowserDialog created in openWebPage; changing it later does not affect
     * dialogs already open.
     */
    private AdShareClickListener adShareClickListener;

    /**
     * Held weakly, so most UI paths check get() for null and quietly stop once the context has
     * been collected.
     */
    protected WeakReference<Context> mContextWeak;

    public AdController(WeakReference<Context> context) {
        mContextWeak = context;
    }

    /**
     * Shows a confirmation dialog before downloading when the network type isn't 2 and the
     * "dwlconfirm" preference is true (the default when it is unset); otherwise it downloads at
     * once.
     */
    private void checkDownload(final Ad info, final DownloadStateListener listener) {
        if (NetworkUtils.getNetworkType() != 2
                && Utils.getSp().getBoolean("dwlconfirm", true)) {
            // Without a live context no dialog can be built, so the download is dropped rather
            // than started without asking.
            if (mContextWeak.get() == null) {
                return;
            }

            AlertDialog d = new AlertDialog.Builder(mContextWeak.get())
                    .setTitle("提示")
                    .setMessage("是否在非wifi环境下载？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button and the cancel listener both report 33, so
                            // backing out and tapping cancel look the same to the listener.
                            onClickAdStateChang(33);
                        }
                    })
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The state is reported before the download starts, so the listener
                            // sees 34 ahead of the download's own start code (16).
                            onClickAdStateChang(34);

                            downLoadApp(info, listener);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onClickAdStateChang(33);
                        }
                    }).create();

            if (d == null) {
                return;
            }
            if ("SSP_SDK".equals("ASDK") && !(mContextWeak.get() instanceof Activity)) {
                Window window = d.getWindow();
                if (window != null) {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
            // State 32 is reported right after the dialog is requested, before the user answers.
            if (!d.isShowing()) {
                d.show();
            }
            onClickAdStateChang(32);
        } else {
            downLoadApp(info, listener);
        }
    }

    /**
     * Returns true when the package is installed and an open was attempted, even if openApp itself
     * fails, so callers stop their download path in that case.
     */
    private boolean checkInstalled(String packName, Ad info) {
        if (mContextWeak.get() == null) {
            return false;
        }
        if (DownLoadManager.getInstance(mContextWeak).isAppInstalled(packName)) {
            // Reporting the click before opening means a failed openApp still counts as a click;
            // reportTracker's flag keeps it from being sent twice.
            reportTracker(info, 1);

            boolean result = DownLoadManager.getInstance(mContextWeak).openApp(packName, -1);
            if (result == true) {
                LogUtils.i("打开 已安装 app--->" + packName);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the DownloadItem for DownLoadManager, copying the URLs and tracker lists off the Ad
     * and wrapping the caller's listener so every download event also becomes a state code.
     */
    private DownloadItem createDownloadItem(final Ad info,
                                            final DownloadStateListener listener) {
        DownloadItem item = new DownloadItem();
        // A name picked in openDownloadDialog wins; otherwise the MD5 of dl_url is used, so the
        // same URL always maps to the same name.
        String downloadName = !TextUtils.isEmpty(info.downloadName) ? info.downloadName
                : KeyUtil.getMD5(info.dl_url);
        item.setName(downloadName);
        item.setDownLoadUrl(info.dl_url);
        item.setDeepLink(info.clkurl);
        item.setDownloadName(info.downloadName);
        // Each tracker list is flattened with Arrays.toString, for example the tracks a and b
        // become the single string "[a, b]".
        item.setDownloadedTracker(Arrays.toString(info.getTracks(3).toArray()));
        item.setInstalledTracker(Arrays.toString(info.getTracks(4).toArray()));
        item.setOpenTracker(Arrays.toString(info.getTracks(5).toArray()));
        item.setStartDownloadTracker(Arrays.toString(info.getTracks(2).toArray()));
        item.setDeepLinkTracker(Arrays
                .toString(info.getTracks(6).toArray()));

        // Only the two soft_src values checked here change the item; any other source, or null,
        // leaves both fields unset.
        if (info.soft_src != null && info.soft_src.equals("guangdiantong")) {
            item.setGuangdiantong(true);
        } else if (info.soft_src != null && info.soft_src.equals("adhub")) {
            item.setSoftSrc(info.soft_src);
        }

        // A click tracker is attached only when ctop is 4, so for that mode the click is left to
        // the download side instead of being reported here.
        if (info.ctop == 4L) {
            item.setClickTracker(Arrays.toString(info.getTracks(1)
                    .toArray()));
        }

        item.setListener(new DownloadStateListener() {

            // Errors are turned into state 18 but are not passed on to the caller's listener.
            @Override
            public void onDownloadError(DownloadItem item, int status, String msg) {
                onClickAdStateChang(18);

            }

            @Override
            public void onDownloadStart(DownloadItem item) {
                onClickAdStateChang(16);

                if (listener != null) {
                    listener.onDownloadStart(item);
                }
            }

            @Override
            public void onOpened(DownloadItem item) {
                // Opened events likewise stop here as state 20 and are not forwarded.
                onClickAdStateChang(20);
            }

            @Override
            public void onInstalled(DownloadItem item) {
                onClickAdStateChang(19);
                if (listener != null) {
                    listener.onInstalled(item);
                }
            }

            @Override
            public void onDownloaded(DownloadItem item) {
                onClickAdStateChang(17);
                if (listener != null) {
                    listener.onDownloaded(item);
                }
            }
        });

        return item;
    }

    /**
     * When ctop is 3 the click is reported as the download starts; other ctop values rely on other
     * paths for the click report.
     */
    private void downLoadApp(Ad info, DownloadStateListener listener) {
        if (info.ctop == 3L) {
            reportTracker(info, 1);
        }

        DownloadItem item = createDownloadItem(info, listener);

        DownLoadManager.getInstance(mContextWeak).downloadWithShow(item);
    }

    /**
     * Non-splash ads go through the file-name dialog on the main thread and that dialog calls
     * checkDownload; splash ads skip straight to checkDownload.
     */
    private void executeDownload(final Ad info, final DownloadStateListener listener) {
        if (info.ad_type != ConstantPool.AdType.SPLASH.getType()) {
            try {
                Utils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        openDownloadDialog(info, listener);
                    }
                });
                // The early return means checkDownload runs only from the dialog; it runs here
                // directly only if posting to the main thread threw.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        checkDownload(info, listener);
    }

    /**
     * Single place that forwards state codes, so a missing listener never causes a null
     * dereference.
     */
    private void onClickAdStateChang(int type) {
        if (clickListener == null) {
            return;
        }
        clickListener.onClickAdStateChang(type);
    }

    /**
     * Asks the user for the APK file name, validates it, stores it on the Ad and then continues to
     * checkDownload.
     */
    private void openDownloadDialog(final Ad info, final DownloadStateListener listener) {
        if (mContextWeak.get() == null) {
            return;
        }

        final DownloadDialog downloadDialog = new DownloadDialog(mContextWeak.get());
        String apkName = Utils.getApkName(info.dl_url);
        // Appends ".apk" when missing, for example "game" becomes "game.apk" and "game.apk" is
        // left as is; an empty or null name passes through unchanged.
        apkName = !TextUtils.isEmpty(apkName) && !apkName.endsWith(".apk") ? apkName + ".apk" : apkName;
        downloadDialog.setMessage(apkName);

        // 取消
        downloadDialog.setNoOnclickListener("取消", new DownloadDialog.NoOnclickListener() {
            @Override
            public void onNoClick() {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }

                onClickAdStateChang(33);
            }
        });

        // 确定
        downloadDialog.setYesOnclickListener("确定", new DownloadDialog.YesOnclickListener() {

            @Override
            public void onYesClick(String fileName) {
                // A blank or whitespace-only name keeps the dialog open with a toast, so the user
                // can correct it.
                if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileName.trim())) {
                    if (mContextWeak.get() != null) {
                        Toast.makeText(mContextWeak.get(), "文件名不能为空", Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                if (!Utils.isValidityFileName(fileName)) {
                    if (mContextWeak.get() != null) {
                        Toast.makeText(mContextWeak.get(), "文件名不能含有非法字符", Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }

                if (!fileName.endsWith(".apk")) {
                    fileName = fileName + ".apk";
                }

                // Writing the name into the Ad is how createDownloadItem later picks it up instead
                // of the MD5 name.
                info.downloadName = fileName;

                checkDownload(info, listener);

            }
        });

        // 对话框被取消时触发
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 取消
                onClickAdStateChang(33);
            }
        });

        // The window is styled after show(): it is anchored to the bottom, full width and without
        // padding, and the focus flags are cleared so the soft keyboard can appear for the name
        // field.
        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
            Window window = downloadDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.getDecorView().setPadding(0, 0, 0, 0);// 消除边距
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度持平
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                window.setBackgroundDrawableResource(android.R.color.white);
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);// 弹出软键盘
            }
        }

    }

    /**
     * Opens the ad URL in a BrowserDialog; forward false skips the click report, which callers use
     * when the click was already sent.
     */
    private void openWebPage(Ad info, String urlStr, boolean forward) {
        if (mContextWeak.get() == null) {
            return;
        }

        if ("SSP_SDK".equalsIgnoreCase("SSP_SDK")) {
            // When ctop is 2 the click tracks are sent here, and the Ad's click flag is set by
            // hand so a later reportTracker(info, 1) does not send them again.
            if (info.ctop == 2L &&
                    !info.isSubmitClkTrk && forward) {
                LogUtils.i("web 页加载完毕   页面加载完毕之后发送点击监播");
                info.isSubmitClkTrk = true;
                ReportTrackerManager.getInstance().reportTrack(info.getTracks(1), info.soft_src);
            }

            BrowserDialog browserDialog = new BrowserDialog(mContextWeak, info);
            browserDialog.setWebPagListener(clickListener);
            browserDialog.setonShareClickListener(adShareClickListener);

            browserDialog.load(urlStr, false);
        }

    }

    /**
     * Tries to open the ad's bundle in the store app whose package is named in the code. It
     * returns false when that app's version code is below 65 or when the launch throws, and true
     * only after a launch call that did not throw.
     */
    private boolean toAppStore(Ad info) {

        if (DownLoadManager.getInstance(mContextWeak).getVersionCode("cn.dradaria.neostore") < 65) {
            return false;
        }

        boolean isSuccess = true;

        String bundle = info.bundle;

        try {
            String urlAppStore = "";

            if (info.dl_type == 2) {
                urlAppStore = bundle + "&startDownload=true";
            } else {
                urlAppStore = bundle + "&startDownload=false";
            }

            String urlScheme = "market://details?id=" + urlAppStore;

            Uri uri = Uri.parse(urlScheme);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Pinning the package keeps other market handlers from taking the intent.
            intent.setPackage("cn.dradaria.neostore");
            intent.putExtra("isFromNubiaAd", true);
            intent.putExtra("adSlotId", info.adSlotId);
            intent.putExtra("adSource", info.soft_src);
            intent.putExtra("adInApp", Utils.getContext().getPackageName());
            intent.putExtra("adType", info.ad_type);
            intent.putExtra("adContent", info.adJson);
            LogUtils.i("isFromNubiaAd=true adSlotId=" + info.adSlotId + " adSource=" + info.soft_src
                    + "  adInApp=" + Utils.getContext().getPackageName() + " adType=" + info.ad_type);
            LogUtils.i("adContent=" + info.adJson);
            // This runs inside the try, so a collected context (null from get()) surfaces as an
            // exception and a false result.
            mContextWeak.get().startActivity(intent);

        } catch (Exception e) {

            isSuccess = false;

            e.printStackTrace();

            return isSuccess;
        }

        // The click is reported only after a launch that didn't throw, and a failure in reporting
        // does not change the returned success.
        try {
            /***** 上报点击监播地址 ****/
            reportTracker(info, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;

    }

    /**
     * After a 50 ms delay, tries in order: the app store when is_activate is 1, then the deep link
     * when the bundle is installed or empty, then the app store again, and finally a download.
     */
    private void toDeeplink(final Ad info, final DownloadStateListener listener) {

        try {

            // Only the application context is kept for the delayed task, so the launch does not
            // depend on the original context still being alive.
            final Context appcontext = mContextWeak.get().getApplicationContext();

            onClickAdStateChang(35);

            Utils.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // do { } while (false) runs once and lets each successful step break out,
                    // skipping the fallbacks below it.
                    do {

                        if (!TextUtils.isEmpty(info.bundle)) {

                            if (1 == info.is_activate) {
                                boolean isSuccess = toAppStore(info);

                                if (isSuccess) {
                                    break;
                                }
                            }
                        }

                        if (DownLoadManager.getInstance(mContextWeak).isAppInstalled(info.bundle)
                                || TextUtils.isEmpty(info.bundle)) {
                            try {
                                // 获取 Intent 对象
                                Intent intent = Intent.parseUri(info.clkurl, Intent.URI_INTENT_SCHEME);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                // Clearing component and selector limits the parsed intent to what
                                // the URI and the browsable category resolve to.
                                intent.setComponent(null);
                                intent.setSelector(null);

                                // FLAG_ACTIVITY_NEW_TASK is set because the activity is started
                                // from the application context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // 开始解析 Intent
                                ResolveInfo resolveInfo = appcontext.getPackageManager().resolveActivity(
                                        intent, PackageManager.MATCH_DEFAULT_ONLY);
                                // The target is resolved first, so a URI with no handler falls
                                // through to the store and download fallbacks instead of throwing.
                                if (resolveInfo != null) {
                                    // 启动目标 activity
                                    intent.putExtra("isFromNubiaAd", true);
                                    intent.putExtra("adSlotId", info.adSlotId);
                                    intent.putExtra("adSource", info.soft_src);
                                    intent.putExtra("adInApp", Utils.getContext().getPackageName());
                                    intent.putExtra("adType", info.ad_type);
                                    intent.putExtra("adContent", info.adJson);
                                    LogUtils.i("adContent=" + info.adJson);
                                    LogUtils.i("isFromNubiaAd=true adSlotId=" + info.adSlotId + " adSource="
                                            + info.soft_src + "  adInApp=" + Utils.getContext().getPackageName() + " adType="
                                            + info.ad_type);
                                    appcontext.startActivity(intent);
                                    LogUtils.d("DeepLink 跳转成功" + "   ：  " + info.clkurl);

                                    // A deep-link launch counts as a click (type 1) and also sends
                                    // the type 6 tracks.
                                    reportTracker(info, 1);
                                    /***** 上报deepLink监播地址 ****/
                                    reportTracker(info, 6);
                                    break;

                                } else {
                                    LogUtils.w("DeepLink NotFound" + "  :  " + info.clkurl);
                                }

                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException es) {
                                LogUtils.w("resolveInfo is null, DeepLink NotFound" + "  :  " + info.clkurl);
                            } catch (Exception e) {
                                LogUtils.w("DeepLink NotFound" + "  :  " + info.clkurl);
                            }
                        }

                        // 无法通过deeplink打开时，先尝试应用商店，再下载
                        if (!TextUtils.isEmpty(info.bundle)
                                && toAppStore(info) == true) {
                            // Reached when the deep link did not launch; with is_activate 1 the
                            // store launch is tried a second time here.
                            break;
                        }

                        // The download is the last resort, also used when the bundle is empty and
                        // the deep link failed.
                        executeDownload(info, listener);

                    } while (false);

                }
            }, 50);
        } catch (Exception ex) {
            LogUtils.w("DeepLink NotFound" + "  :  " + info.clkurl);
        }

    }

    /**
     * Before downloading, tries the app store (when is_activate is 1), opening an already
     * installed app, and the app store again; any success ends the method.
     */
    private void toDownload(final Ad info, final DownloadStateListener listener) {
        boolean isSuccess = true;

        if (!TextUtils.isEmpty(info.bundle)) {

            if (1 == info.is_activate) {
                isSuccess = toAppStore(info);

                if (isSuccess) {
                    return;
                }
            }

            if (checkInstalled(info.bundle.trim(), info)) {
                return;
            }

            if (toAppStore(info)) {
                return;
            }
        }

        // 广点通：先请求点击地址获取真实下载地址
        if ((info.soft_src != null && info.soft_src.equals("guangdiantong")) &&
                info.clkurl != null && info.hasreplace == false) {
            // For this source the click URL is first filled in with size and touch coordinates and
            // then requested, and the real download URL in the reply replaces dl_url.
            LogUtils.i("广点通");

            String urlCopy = info.clkurl;
            // Each placeholder is replaced by the Ad's value, for example "__WIDTH__" with info.w;
            // placeholders missing from the URL are simply left out.
            urlCopy = urlCopy.replace("__REQ_WIDTH__", "" + info.req_w).replace("__REQ_HEIGHT__", "" + info.req_h)
                    .replace("__WIDTH__", "" + info.w).replace("__HEIGHT__", "" + info.h)
                    .replace("__DOWN_X__", "" + info.down_x).replace("__DOWN_Y__", "" + info.down_y)
                    .replace("__UP_X__", "" + info.up_x).replace("__UP_Y__", "" + info.up_y);

            RequestUrlProcessor processor = new RequestUrlProcessor(urlCopy, new IHttpListener() {
                @Override
                public void onReceive(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int retCode = json.getInt("ret");

                        // Only ret 0 continues to a download; any other code, or a reply that
                        // fails to parse, ends the click without a download.
                        switch (retCode) {
                            case 0: {
                                JSONObject dataObject = json.getJSONObject("data");
                                String dstlink = dataObject.getString("dstlink");
                                String clickid = dataObject.getString("clickid");

                                info.dl_url = dstlink;
                                info.clickid = clickid;
                                // hasreplace marks dl_url as resolved, so a later click skips this
                                // request and downloads directly.
                                info.hasreplace = true;

                                executeDownload(info, listener);

                                break;
                            }
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            processor.process();

        } else {
            executeDownload(info, listener);
        }

    }

    /**
     * Opens dl_url, or clkurl when dl_url is empty, with ACTION_VIEW, preferring the browser
     * package named in the code when it is installed; returns false if the launch throws.
     */
    private boolean toIe(Ad info) {

        boolean isSuccess = false;

        try {

            String urlStr = !TextUtils.isEmpty(info.dl_url) ? info.dl_url
                    : info.clkurl;

            Uri uri = Uri.parse(urlStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (DownLoadManager.getInstance(mContextWeak).isAppInstalled("cn.dradaria.browser")) {
                intent.setPackage("cn.dradaria.browser");
            }
            mContextWeak.get().startActivity(intent);

            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }

        return isSuccess;

    }

    @Override
    public void clickAd(Ad info) {
        clickAd(info, null);

    }

    /**
     * Dispatches on interaction_type: 1 opens an in-app web page, 2 downloads, 3 opens an external
     * browser and 4 tries a deep link; any other value does nothing after the checks.
     */
    @Override
    public void clickAd(final Ad info, final DownloadStateListener listener) {
        LogUtils.i("clickAd----" + LogUtils.formatDate(System.currentTimeMillis()));

        // Monkey-test builds always open a fixed page, ahead of the network and URL checks.
        if (SDKInfo.isMonkeyTest) {
            openWebPage(info,
                    "https://m.dianping.com/mobile/event/list&utm=w_nubia", true);
            return;
        }

        if (NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE) {
            LogUtils.w("点击广告时当前网络不可用");
            Utils.showToastSafe("无网络");
            return;
        }

        // Download ads (type 2) may have no clkurl because their URL comes from dl_url or from the
        // resolving request.
        if (info.interaction_type != 2 && TextUtils.isEmpty(info.clkurl)) {
            LogUtils.w("点击地址为空");
            return;
        }


        if (info.interaction_type == 1) {
            //广告详情页

            String urlCopy = info.clkurl;
            // Besides the placeholders used elsewhere, this path also fills the ${down_x}-style
            // coordinate placeholders.
            if (info.soft_src != null && info.soft_src.equals("guangdiantong") && urlCopy != null) {
                urlCopy = urlCopy.replace("${down_x}", "" + info.down_x).replace("${down_y}", "" + info.down_y)
                        .replace("${up_x}", "" + info.up_x).replace("${up_y}", "" + info.up_y)

                        .replace("__REQ_WIDTH__", "" + info.req_w).replace("__REQ_HEIGHT__", "" + info.req_h)
                        .replace("__WIDTH__", "" + info.w).replace("__HEIGHT__", "" + info.h)
                        .replace("__DOWN_X__", "" + info.down_x).replace("__DOWN_Y__", "" + info.down_y)
                        .replace("__UP_X__", "" + info.up_x).replace("__UP_Y__", "" + info.up_y);
            }
            openWebPage(info, urlCopy, true);

        } else if (info.interaction_type == 2) {

            // State 35 is reported at once, and the download flow runs 50 ms later on the Utils
            // handler.
            onClickAdStateChang(35);

            Utils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toDownload(info, listener);
                }
            }, 50);
        } else if (info.interaction_type == 3) {

            String urlStr = info.clkurl;

            if (info.soft_src != null && info.soft_src.equals("guangdiantong") && urlStr != null) {
                urlStr = urlStr.replace("__REQ_WIDTH__", "" + info.req_w).replace("__REQ_HEIGHT__", "" + info.req_h)
                        .replace("__WIDTH__", "" + info.w).replace("__HEIGHT__", "" + info.h)
                        .replace("__DOWN_X__", "" + info.down_x).replace("__DOWN_Y__", "" + info.down_y)
                        .replace("__UP_X__", "" + info.up_x).replace("__UP_Y__", "" + info.up_y);
            }

            // The click is reported before the browser launch, so it is counted even if both
            // browser attempts fail.
            reportTracker(info, 1);

            onClickAdStateChang(35);

            // A final copy is needed because the delayed Runnable captures it.
            final String clkurl = urlStr;
            Utils.postDelayed(new Runnable() {

                @Override
                public void run() {

                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (DownLoadManager.getInstance(mContextWeak).isAppInstalled("cn.dradaria.browser")) {
                            intent.setPackage("cn.dradaria.browser");
                        }
                        Uri uri = Uri.parse(clkurl);
                        intent.setData(uri);
                        mContextWeak.get().getApplicationContext().startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.w("跳转系统浏览器 失败");
                        // The fallback uses openWebPage with forward false, so the in-app browser
                        // does not report the click again.
                        LogUtils.w(e);

                        // 系统浏览器打开失败，改用内置浏览器打开
                        openWebPage(info, clkurl, false);
                    }

                }
            }, 50);
        } else if (info.interaction_type == 4) {
            // Deep-link ads skip the URL placeholder filling done for types 1 and 3 and use clkurl
            // as it is.
            toDeeplink(info, listener);

        }

    }

    /**
     * Sends the close reason with the ad's campaign and slot ids; both callbacks are empty, so the
     * result does not reach any caller.
     */
    @Override
    public void clickAdClos(Ad info, int reaason, String otherReason) {

        AdCloseParameter adCloseParameter = new AdCloseParameter(info.campaign_id,
                info.adSlotId, reaason, otherReason);

        CloseAdSendProcessor process = new CloseAdSendProcessor(adCloseParameter,
                new ErrorInfo(), new AdCloseListener() {
            @Override
            public void onAdCloseSendError(String message, int code) {
            }

            @Override
            public void onAdSendSuccess() {
            }
        });

        process.process();
    }

    /**
     * Direct download entry: opens an installed app when possible, otherwise downloads without the
     * app-store attempts and with no caller listener.
     */
    @Override
    public void clickAdDownload(Ad info) {
        if (!TextUtils.isEmpty(info.bundle) && checkInstalled(info.bundle.trim(), info)) {
            return;
        }

        if ((info.soft_src != null && info.soft_src.equals("guangdiantong")) &&
                info.clkurl != null && info.hasreplace == false) {

            String urlCopy = info.clkurl;
            urlCopy = urlCopy.replace("__REQ_WIDTH__", "" + info.req_w).replace("__REQ_HEIGHT__", "" + info.req_h)
                    .replace("__WIDTH__", "" + info.w).replace("__HEIGHT__", "" + info.h)
                    .replace("__DOWN_X__", "" + info.down_x).replace("__DOWN_Y__", "" + info.down_y)
                    .replace("__UP_X__", "" + info.up_x).replace("__UP_Y__", "" + info.up_y);

            RequestUrlProcessor processor = new RequestUrlProcessor(urlCopy, new IHttpListener() {
                @Override
                public void onReceive(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int retCode = json.getInt("ret");

                        switch (retCode) {
                            case 0: {
                                JSONObject dataObject = json.getJSONObject("data");
                                String dstlink = dataObject.getString("dstlink");
                                String clickid = dataObject.getString("clickid");

                                info.dl_url = dstlink;
                                info.clickid = clickid;
                                info.hasreplace = true;

                                executeDownload(info, null);

                                break;
                            }
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            processor.process();

        } else {
            executeDownload(info, null);
        }

    }

    @Override
    public IAdInnerView getAdInnerView(Context context, int width, int height) {
        return new AdInnerView(context, width, height);
    }


    /**
     * Returns true when the view is invisible, shows less than the coverage share of its area, or
     * has a visible, non-transparent or clickable later sibling of it or of any ancestor covering
     * more than that share; any call off the thread named "main" also returns true.
     */
    @Override
    public synchronized boolean isViewCovered(View view, float coverage) {

        if ("main".equals(Thread.currentThread().getName()) == false) {
            return true;
        }

        // Coverage is clamped to 0..1, so 1.5 acts as 1 and -0.2 as 0.
        if (coverage < 0) {
            coverage = 0;
        } else if (coverage > 1) {
            coverage = 1;
        }

        try {
            float viewArea = view.getMeasuredHeight() * view.getMeasuredWidth();

            Rect currentViewRect = new Rect();
            boolean isVisible = view.getGlobalVisibleRect(currentViewRect);
            LogUtils.i("currentViewRect:" + currentViewRect.toShortString());

            if (!isVisible) {
                return true;
            }

            // 可见部分占view面积的比例
            float currentViewArea = ((currentViewRect.bottom - currentViewRect.top)
                    * (currentViewRect.right - currentViewRect.left));
            // For example a 200x100 view (area 20000) with a visible rect of 200x50 (10000) gives
            // 0.5, which with coverage 0.6 counts as covered.
            float ratio = currentViewArea / viewArea;
            if (ratio < coverage) {
                return true;
            }

            // Climbs from the view to the root; at each level only children drawn after the
            // current one (higher indexes) can lie on top of it.
            View currentView = view;

            // 逐级向上检查父容器
            while (currentView.getParent() instanceof ViewGroup) {
                ViewGroup currentParent = (ViewGroup) currentView.getParent();
                if (currentParent.getVisibility() != View.VISIBLE) {
                    return true;
                }

                // If the child isn't found the index stays 0, so every sibling after index 0 is
                // checked.
                int currentIndex = 0;
                for (int i = 0; i < currentParent.getChildCount(); i++) {
                    if (currentParent.getChildAt(i) == currentView) {
                        currentIndex = i;
                        break;
                    }
                }

                // 分别检查后续的view，是否覆盖在当前view之上
                for (int i = currentIndex + 1; i < currentParent.getChildCount(); i++) {
                    // The comparison is always against the original view's visible rect, not the
                    // current ancestor's.
                    Rect viewRect = new Rect();
                    view.getGlobalVisibleRect(viewRect);

                    View otherView = currentParent.getChildAt(i);
                    Rect otherViewRect = new Rect();
                    otherView.getGlobalVisibleRect(otherViewRect);
                    LogUtils.i("viewRect:" + viewRect.toShortString());
                    LogUtils.i("otherViewRect:" + otherViewRect.toShortString());

                    if (otherView.getVisibility() != View.VISIBLE) {
                        continue;
                    }

                    // 其他view与当前相交，并不为空，非透明布局，则认为当前view被遮挡
                    if ((Rect.intersects(viewRect, otherViewRect))
                            && (otherView.getBackground() != null || otherView.isClickable())) {

                        // A sibling is counted only if it is visible, intersects the view and has
                        // a background or is clickable, since a transparent, non-clickable layout
                        // is treated as not covering.
                        float intersectionArea = 0;

                        // 计算相交的面积
                        int x_overlap = Math.max(0,
                                Math.min(viewRect.right, otherViewRect.right) - Math.max(viewRect.left, otherViewRect.left));
                        int y_overlap = Math.max(0,
                                Math.min(viewRect.bottom, otherViewRect.bottom) - Math.max(viewRect.top, otherViewRect.top));

                        // For example view rect (0,0,200,100) and sibling (150,50,300,200) overlap
                        // by 50x50 = 2500, which is 0.125 of 20000.
                        intersectionArea = x_overlap * y_overlap;

                        float intersectionAreaRatio = intersectionArea / viewArea;
                        if (intersectionAreaRatio > coverage) {
                            return true;
                        }
                    }
                }

                currentView = currentParent;
            }
        } catch (Exception e) {
            // Exceptions are swallowed and the view is reported as not covered.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void loadImage(View view, String url) {
        ImageLoader.load(view, url);
    }

    /**
     * Synchronized so that checking and setting the once-only flags cannot race between threads
     * sharing this controller.
     */
    @Override
    public synchronized void reportTracker(Ad info, int trackerType) {

        if (info == null) {
            return;
        }

        String log = "";
        // Only types 0 (display) and 1 (click) are de-duplicated through flags on the Ad; all
        // other types are sent on every call.
        switch (trackerType) {
            case 0:
                if (info.isSubDisTrk) {
                    return;
                }
                info.isSubDisTrk = true;
                log = "广告展示:" + LogUtils.formatDate(System.currentTimeMillis());
                LogUtils.i(log);
                break;
            case 1:
                if (info.isSubmitClkTrk) {
                    return;
                }
                info.isSubmitClkTrk = true;
                log = "广告点击:" + LogUtils.formatDate(System.currentTimeMillis());
                LogUtils.i(log);
                break;
            default:
                break;
        }

        // The tracks are looked up by the same type number, so a type with no tracks still reaches
        // ReportTrackerManager.
        ReportTrackerManager.getInstance().reportTrack(trackerType, trackerListener,
                info.getTracks(trackerType), info.soft_src);
    }

    @Override
    public final synchronized void requestAd(final AdParameter para, ErrorInfo erInfo,
                                             final AdStateChangListener listener) {
        LogUtils.d("adcontroller onStartRequestAd ");

        // Kept on the instance before delegating, so a later call replaces it.
        this.mErrorInfo = erInfo;

        RequestAdManager.getInstance().requestAd(para, mErrorInfo, listener);

    }

    @Override
    public void setAdShareClickListener(AdShareClickListener l) {
        adShareClickListener = l;
    }

    @Override
    public void setClickAdListener(ClickAdStateChangListener l) {
        // Takes effect for later state codes; BrowserDialogs already created keep the listener
        // they were given.
        this.clickListener = l;
    }

    @Override
    public synchronized void setTrackerTaskListener(TrackerTaskListener l) {
        this.trackerListener = l;

    }

}
