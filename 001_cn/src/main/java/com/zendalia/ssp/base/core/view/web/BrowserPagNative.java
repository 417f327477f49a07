/*
 * Builds a full-screen in-app browser: a WebView that fills the page above a bottom bar, a white
 * error overlay on top of it, and the bar itself with a close button and a share button. The
 * constructor builds the whole tree once through initView, and callers then take it from
 * getWebPage and drive it with loadUrl, goBack, destroy and the setters. WebView callbacks keep
 * the current URL, title and icon up to date for sharing, show or hide the error overlay and a
 * thin progress strip, and send non-web schemes to other apps. Download requests go to
 * DownLoadManager, and dUrls tracks which URLs are in progress.
 */
package com.zendalia.ssp.base.core.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zendalia.ssp.base.core.download.DownLoadManager;
import com.zendalia.ssp.base.core.download.bean.AppInfo;
import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.utils.DrawableUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.ssp.sdk.BuildConfig;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 浏览器页面
 */
public class BrowserPagNative implements OnClickListener {
    /**
     * Asset path format: the %s becomes an icon name, so "share" loads nubia_ad/share.png from the
     * app assets.
     */
    private static final String TABEPATH = "nubia_ad/%s.png";
    /**
     * Index 0 is the prefix of the close button's tag ("back_finish"); indices 1 to 3 are the tags
     * onClick checks for forward, reload and close.
     */
    private static final String[] iconsName = {"back", "forward", "refesh",
            "close"};
    /**
     * Asset name of the error image, and also the tag onClick uses to know that a tap on the error
     * image means reload.
     */
    private static final String ERO_IMAGE = "hj_error";
    private AdShareClickListener adShareClickListener;
    private WebView mWebView;
    private WeakReference<Context> mContextWeakReference;
    private ViewGroup mEroView;
    private ProgressBar progressBar;
    /**
     * URL shared by the share button; set on load, page start and page finish.
     */
    String curUrl = "";
    String curTitle = "";
    /**
     * Latest favicon from the chrome client; passed to the share listener together with curTitle
     * and curUrl.
     */
    Bitmap icon = null;
    private BrowserPageStateListener pageStateListener;
    private ViewGroup webPage;
    /**
     * URLs with a download in progress. Added in the download listener and removed by the
     * DownloadItem callbacks on success or error, so a repeat request for the same URL only shows
     * a toast.
     */
    private ArrayList<String> dUrls = new ArrayList<String>();
    /**
     * Height in pixels of the bottom bar, and the base unit for the other sizes: the error image
     * is 4x this, the icons 0.5x and the progress strip 1/15.
     */
    private int tableBar_h;

    /**
     * 事件回调
     */
    public interface BrowserPageStateListener {
        void onWebStartLoad();// 开始加载

        void onWebLoadFinish();// 加载完毕

        void onCloseBtnClick();// 点击关闭
    }

    /**
     * Builds the page with no state listener; one can be attached later with setPageStateListener.
     */
    public BrowserPagNative(Context context) {
        this(context, null);
    }

    /**
     * Any exception while building is only printed, so webPage can stay null and getWebPage then
     * returns null.
     */
    BrowserPagNative(Context context,
                     BrowserPageStateListener pageStateListener) {
        int[] ar = Utils.getScreenSize(context, true);
        // 14% of the first value from Utils.getScreenSize; for example 1080 gives 151 px, which
        // makes the error image 604 px square and the progress strip 10 px high.
        tableBar_h = (int) (ar[0] * 0.14);
        this.pageStateListener = pageStateListener;
        try {
            mContextWeakReference = new WeakReference<Context>(context);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the full-screen white overlay shown when a load fails. It starts INVISIBLE, and
     * tapping its centered image reloads the page through onClick. If opening the asset fails, the
     * overlay is still returned, without the image.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private View creatErrorView() {
        try {
            mEroView = new FrameLayout(mContextWeakReference.get());
            mEroView.setBackgroundColor(Color.parseColor("#ffffff"));
            mEroView.setVisibility(View.INVISIBLE);
            ImageView errorImage = new ImageView(mContextWeakReference.get());
            errorImage.setOnClickListener(BrowserPagNative.this);
            errorImage.setTag(ERO_IMAGE);
            InputStream is = mContextWeakReference.get().getAssets()
                    .open(String.format(TABEPATH, ERO_IMAGE));
            Drawable d = Drawable.createFromStream(is, ERO_IMAGE);
            // The else branch uses setBackground, which needs API 16; the code takes it only above
            // JELLY_BEAN (16).
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                errorImage.setBackgroundDrawable(d);
            } else {
                errorImage.setBackground(d);
            }
            int s = 4 * tableBar_h;
            mEroView.addView(errorImage, new FrameLayout.LayoutParams(s, s, Gravity.CENTER));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mEroView;
    }


    /**
     * Creates the WebView together with its clients and download handling, wrapped in a
     * FrameLayout. Returns null if the Context has already been collected.
     */
    private View createContentView() {
        if (mContextWeakReference.get() == null) return null;
        FrameLayout mContentView = new FrameLayout(mContextWeakReference.get());
        mWebView = new WebView(mContextWeakReference.get());
        // A scale of 0 leaves the initial zoom to the WebView's own default, which works with the
        // wide viewport and overview mode set in initWebView.
        mWebView.setInitialScale(0);
        initWebView(mContextWeakReference.get(), mWebView, new WebViewClient() {
                    // Status of the current load: onPageStarted sets it to 200 and onReceivedError
                    // overwrites it, so onPageFinished hides the error overlay only when no error
                    // arrived during this load.
                    private int eroCode;

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        LogUtils.d("onPageFinished     页面加载完成    ：   " + url);
                        // After a failed load this stays at the error code, so the overlay remains
                        // visible until a reload starts a new page with a clean status.
                        if (eroCode == 200) {
                            mEroView.setVisibility(View.INVISIBLE);
                        }
                        curUrl = url;
                        if (pageStateListener != null) {
                            pageStateListener.onWebLoadFinish();
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        LogUtils.d("onPageStarted     页面开始加载    ：   " + url);
                        curUrl = url;
                        eroCode = 200;
                        if (pageStateListener != null) {
                            pageStateListener.onWebStartLoad();
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {
                        this.eroCode = errorCode;
                        // Shows the overlay; it covers the WebView because initView adds it after
                        // the content view.
                        mEroView.setVisibility(View.VISIBLE);
                        LogUtils.i("onReceivedError() \n errorCode:"
                                + errorCode + "\n description" + description
                                + "\n failingUrl" + failingUrl);

                    }

                    // 证书校验失败时拒绝加载
                    @Override
                    public void onReceivedSslError(WebView view,
                                                   SslErrorHandler handler, SslError error) {
                        // Cancelling makes the WebView stop the load instead of going on despite
                        // the certificate error.
                        handler.cancel();
                    }

                    // Returning true means this code took over the URL and the WebView loads
                    // nothing itself; false lets the WebView load it as usual.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String url) {
                        LogUtils.d("shouldOverrideUrlLoading   :   " + url);
                        try {
                            // tel: links open the dialer prefilled with the number, without
                            // placing the call.
                            if (url.startsWith("tel:")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                if (mContextWeakReference.get() != null) {
                                    mContextWeakReference.get().startActivity(intent);
                                }
                                return true;
                            }
                            if (url.startsWith("smsto:") || url.startsWith("sms:")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                if (mContextWeakReference.get() != null) {
                                    mContextWeakReference.get().startActivity(intent);
                                }
                                return true;
                            }
                            // Any other non-web scheme (for example an app deep link) goes to
                            // whatever app can handle it. Clearing the component together with
                            // CATEGORY_BROWSABLE keeps the intent to apps that accept browsable
                            // links.
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                if (mContextWeakReference.get() != null) {
                                    mContextWeakReference.get().startActivity(intent);
                                }
                                return true;
                            }
                        } catch (Exception e) {
                        }
                        // 以上规则不匹配再用下面的方法再截一次
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            return true;
                        }
                        try {
                            WebView.HitTestResult hit = view.getHitTestResult();
                            // Type 7 is WebView.HitTestResult.SRC_ANCHOR_TYPE (a tapped link) and
                            // 0 is UNKNOWN_TYPE, which here includes redirects with no user tap.
                            int s = hit.getType();
                            if (s == 7) {// 超链接
                                LogUtils.d("shouldOverrideUrlLoading    超链     ：   " + url);
                                // A tapped link is loaded in this same WebView rather than left to
                                // the default handling.
                                view.loadUrl(url);
                                return true;
                            } else if (s == 0) {// 未知------302
                                LogUtils.d("shouldOverrideUrlLoading     302    ：   " + url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Redirects and other http(s) loads return false, so the WebView follows
                        // them itself.
                        return false;
                    }
                },
                new WebChromeClient() {
                    // Last progress value shown on the bar; updates are throttled against it.
                    private int curProgress;

                    public void onProgressChanged(WebView view, int newProgress) {
                        LogUtils.i("newProgress:" + newProgress);
                        try {
                            // At 100 the bar is hidden and reset to 0, so the next page's progress
                            // counts up from zero again.
                            if (newProgress > 99) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    progressBar.setProgress(curProgress = 0);
                                }
                            } else {
                                // The bar is created lazily on the first update below 100 and
                                // pinned to the top of webPage. That first call only creates it
                                // and sets no progress.
                                if (progressBar == null) {
                                    progressBar = new ProgressBar(mContextWeakReference.get(), null, android.R.attr.progressBarStyleHorizontal);
                                    Drawable bgDrawable = new ColorDrawable(Color.parseColor("#ff8800"));
                                    ClipDrawable progressDrawable = new ClipDrawable(bgDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
                                    progressBar.setProgressDrawable(progressDrawable);
                                    webPage.addView(progressBar, new FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.MATCH_PARENT, tableBar_h / 15, Gravity.TOP));
                                } else if (newProgress - curProgress > 4) {
                                    progressBar.setProgress(curProgress = newProgress);
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void onReceivedIcon(WebView view, Bitmap favicon) {
                        super.onReceivedIcon(view, favicon);
                        icon = favicon;
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        curTitle = title;
                    }

                    public void onReceivedTouchIconUrl(WebView view, String url,
                                                       boolean precomposed) {
                        super.onReceivedTouchIconUrl(view, url, precomposed);
                    }
                });

        // Handles links the WebView treats as downloads. appInfo remembers only the most recently
        // started download URL.
        mWebView.setDownloadListener(new DownloadListener() {
            AppInfo appInfo;

            @Override
            public void onDownloadStart(final String url, final String userAgent,
                                        final String contentDisposition, final String mimetype,
                                        final long contentLength) {
                if (!TextUtils.isEmpty(url)) {
                    // Requests with no known length (0 or -1) are dropped.
                    if (contentLength <= 0) {
                        return;
                    }
                    if (dUrls.contains(url)) {
                        Utils.showToastSafe("正在下载...");
                        return;
                    }
                    // A repeat of the last started URL, once it is no longer in dUrls (finished or
                    // failed), does not download again: it opens the app if its package is
                    // installed and otherwise does nothing.
                    if (appInfo != null && url.equals(appInfo.getDownloadUrl())) {
                        String packageName = appInfo.getPackageName();
                        if (DownLoadManager.getInstance(mContextWeakReference).isAppInstalled(packageName)) {
                            if (DownLoadManager.getInstance(mContextWeakReference).openApp(packageName, -1)) {
                                LogUtils.i("WebView 打开 已安装 app--->" + packageName);
                            }
                        }
                    } else {
                        // The URL is recorded before the download starts, so a second request that
                        // arrives meanwhile hits the toast branch above.
                        dUrls.add(url);
                        DownLoadManager.getInstance(mContextWeakReference).downloadWithShow(createDownloadItem(url));
                        appInfo = new AppInfo(url, contentLength);
                    }
                }
            }
        });
        mContentView.addView(mWebView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return mContentView;
    }

    /**
     * Wraps a URL in a DownloadItem named by the MD5 of the URL, so the same URL always gets the
     * same name.
     */
    private DownloadItem createDownloadItem(final String url) {
        DownloadItem item = new DownloadItem();
        item.setName(KeyUtil.getMD5(url));
        // The name is hashed from the untrimmed URL, but the trimmed URL is what gets downloaded.
        String newPostUrl = url.trim();
        item.setDownLoadUrl(newPostUrl);
        item.setListener(new DownloadStateListener() {

            @Override
            public void onOpened(DownloadItem item) {

            }

            @Override
            public void onInstalled(DownloadItem item) {

            }

            @Override
            public void onDownloadStart(DownloadItem item) {

            }

            @Override
            public void onDownloadError(DownloadItem item, int errorCode,
                                        String errorMegs) {
                // Removing the URL on failure lets the user try the same link again.
                dUrls.remove(url);
            }

            @Override
            public void onDownloaded(DownloadItem item) {
                // After success the URL leaves dUrls, so the next request for it reaches the
                // installed-app check in the download listener.
                dUrls.remove(url);
            }
        });
        return item;
    }

    /**
     * Builds the white bottom bar: a close button pinned left and a share button pinned right.
     * Each is a square tableBar_h button with a pressed-state background and an icon from the
     * assets. Throws IOException if an icon asset can't be opened.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private View createTableBar() throws IOException {
        if (mContextWeakReference.get() == null) return null;
        RelativeLayout rlayout = new RelativeLayout(mContextWeakReference.get());
        rlayout.setBackgroundColor(Color.WHITE);
        rlayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        // 返回按钮
        ImageView externalImgeView = new ImageView(mContextWeakReference.get());
        FrameLayout topBar_leftBtnLayoutB = new FrameLayout(mContextWeakReference.get());
        // The tag is how onClick tells the buttons apart; this one, "back_finish", triggers
        // onCloseBtnClick.
        topBar_leftBtnLayoutB.setTag(iconsName[0] + "_finish");
        topBar_leftBtnLayoutB.setOnClickListener(BrowserPagNative.this);
        InputStream finishIs = mContextWeakReference.get().getAssets()
                .open(String.format(TABEPATH, iconsName[0] + "_finish"));
        Drawable d = Drawable.createFromStream(finishIs, iconsName[0] + "_finish");
        StateListDrawable sld = DrawableUtils.createSelector(Color.WHITE, Color.rgb(226, 226, 226));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            topBar_leftBtnLayoutB.setBackgroundDrawable(sld);
        } else {
            topBar_leftBtnLayoutB.setBackground(sld);
        }
        RelativeLayout.LayoutParams rlp_btn_left = new RelativeLayout.LayoutParams(tableBar_h, tableBar_h);
        rlp_btn_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlayout.addView(topBar_leftBtnLayoutB, rlp_btn_left);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            externalImgeView.setBackgroundDrawable(d);
        } else {
            externalImgeView.setBackground(d);
        }
        // The close icon is half the bar high and a quarter wide: a 151 px bar gives a 37 x 75
        // icon.
        int s = (int) (tableBar_h * 0.5);
        topBar_leftBtnLayoutB.addView(externalImgeView, new FrameLayout.LayoutParams(s / 2, s,
                Gravity.CENTER));
        // 分享按钮
        ImageView shareImgeView = new ImageView(mContextWeakReference.get());
        FrameLayout topBar_shareBtnLayoutB = new FrameLayout(mContextWeakReference.get());
        topBar_shareBtnLayoutB.setOnClickListener(BrowserPagNative.this);
        topBar_shareBtnLayoutB.setTag("share");
        InputStream is = mContextWeakReference.get().getAssets().open(String.format(TABEPATH, "share"));
        Drawable share = Drawable.createFromStream(is, "share");
        StateListDrawable sldd = DrawableUtils
                .createSelector(Color.WHITE, Color.rgb(226, 226, 226));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            topBar_shareBtnLayoutB.setBackgroundDrawable(sldd);
        } else {
            topBar_shareBtnLayoutB.setBackground(sldd);
        }
        RelativeLayout.LayoutParams rlp_btn_right = new RelativeLayout.LayoutParams(tableBar_h, tableBar_h);
        rlp_btn_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlayout.addView(topBar_shareBtnLayoutB, rlp_btn_right);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            shareImgeView.setBackgroundDrawable(share);
        } else {
            shareImgeView.setBackground(share);
        }
        s = (int) (tableBar_h * 0.5);
        // The share icon is square, half the bar height on each side.
        topBar_shareBtnLayoutB.addView(shareImgeView, new FrameLayout.LayoutParams(s, s, Gravity.CENTER));
        return rlayout;
    }


    /**
     * Returns true only when there was a forward entry and the WebView moved to it.
     */
    private boolean goForward() {
        if (mWebView != null) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
                return true;
            }
        }
        return false;
    }

    /**
     * Stacks the views in z-order: WebView at the bottom, error overlay above it, bar on top. The
     * bottom margin of tableBar_h keeps the web content from sitting under the bar. webPage is set
     * only if all steps succeed.
     */
    private void initView() throws IOException {
        if (mContextWeakReference.get() == null) return;
        FrameLayout frameLayout = new FrameLayout(mContextWeakReference.get());
        LayoutParams webContentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        webContentParams.setMargins(0, 0, 0, tableBar_h);
        frameLayout.addView(createContentView(), webContentParams);
        frameLayout.addView(creatErrorView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View v = createTableBar();
        frameLayout.addView(v, new LayoutParams(
                LayoutParams.MATCH_PARENT, tableBar_h, Gravity.BOTTOM));
        webPage = frameLayout;
    }

    /**
     * Configures one WebView: JavaScript, DOM storage, app cache in the app cache directory, wide
     * viewport, no scroll bars, and a default zoom chosen by screen density. Clients are set only
     * when they are non-null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private static void initWebView(Context context, WebView mWebView, WebViewClient mWebViewClient,
                                    WebChromeClient mWebChromeClient) {
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && BuildConfig.DEBUG) {
            // 支持webview调试
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets https pages load some http sub-resources instead of blocking
            // all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(5 * 1024 * 1024);// 设置缓冲大小，我设的是5M
        String cacheDirPath = context.getCacheDir().getAbsolutePath();
        settings.setAppCachePath(cacheDirPath);// 设置缓冲路径
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // 适配
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mWebView.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Only these five densities set a zoom level; any other density, such as XXHIGH, keeps the
        // WebView's default.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                // DENSITY_DEFAULT
                settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case DisplayMetrics.DENSITY_LOW:
                settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
            case DisplayMetrics.DENSITY_TV:
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
        }

        if (mWebViewClient != null)
            mWebView.setWebViewClient(mWebViewClient);
        if (mWebChromeClient != null)
            mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
    }


    /**
     * Routes taps by the String tag of the view: close, share, forward, reload (both the refresh
     * tag and the error image) and close again.
     */
    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if ((iconsName[0] + "_finish").equals(tag)) {
            if (pageStateListener == null) return;
            pageStateListener.onCloseBtnClick();
        } else if ("share".equals(tag)) {
            LogUtils.i("share click");
            // With no share listener set, the current URL is shared as plain text through the
            // system app chooser; otherwise the listener gets the title, URL and favicon.
            if (adShareClickListener == null) {
                LogUtils.i("adShareClickListener not null");
                // 分享到其它APP
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, curUrl);// 存放要显示的文本
                shareIntent.setType("text/plain");
                if (mContextWeakReference.get() != null) {
					LogUtils.i(".startActivity(Intent.createChooser(shareIntent, 分享到)");
					Context sharcontext = mContextWeakReference.get();
					Intent realintentshare  = Intent.createChooser(shareIntent, "分享到");
					sharcontext.startActivity(realintentshare);
                }
            } else {
                if (mContextWeakReference.get() == null)
                    return;
                adShareClickListener.onShareClick(mContextWeakReference.get(), curTitle, curUrl, icon);
            }
        } else if (iconsName[1].equals(tag)) {
            // 直接前进
            goForward();
        } else if (iconsName[2].equals(tag) || ERO_IMAGE.equals(tag)) {
            // Reload starts a new page, and onPageStarted resets the error status, which lets
            // onPageFinished hide the overlay again.
            reload();
        } else if (iconsName[3].equals(tag)) {
            if (pageStateListener == null) return;
            pageStateListener.onCloseBtnClick();
        }
    }

    /**
     * fix Context leak
     */
    public void releaseAllWebViewCallback() {
        // Clears the static sConfigCallback held by the WebView's internal BrowserFrame through
        // reflection. Below JELLY_BEAN the path goes WebView, then mWebViewCore, then
        // mBrowserFrame; from JELLY_BEAN on, the class is looked up by name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field field = WebView.class
                        .getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                // The receiver is null because the field is static; setting it to null drops the
                // reference it holds.
                field.set(null, null);

            } catch (NoSuchFieldException e) {
                // Missing fields or classes are expected on platforms whose WebView lacks them, so
                // they are printed only in debug builds.
                if (BuildConfig.DEBUG) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException e) {
                if (BuildConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                Class<?> sConfigCallback = Class.forName("android.webkit.BrowserFrame");
                Field sConfigCallbackField = sConfigCallback.getDeclaredField("sConfigCallback");
                if (sConfigCallbackField != null) {
                    sConfigCallbackField.setAccessible(true);
                    sConfigCallbackField.set(null, null);
                }
            } catch (NoSuchFieldException e) {
                if (BuildConfig.DEBUG) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                if (BuildConfig.DEBUG) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException e) {
                if (BuildConfig.DEBUG) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reload() {
        if (mWebView != null)
            mWebView.reload();
    }

    /**
     * Notifies onCloseBtnClick before destroying the WebView, so closing through the bar and
     * through destroy reach the listener the same way.
     */
    void destroy() {
        if (pageStateListener != null) {
            pageStateListener.onCloseBtnClick();
        }
        if (mWebView != null)
            mWebView.destroy();
    }

    public View getWebPage() {
        return webPage;
    }

    /**
     * Returns false when there is no history to go back to, so the caller can close the page
     * instead.
     */
    boolean goBack() {
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Clears history before loading, so back navigation can't return to pages from an earlier
     * loadUrl. curUrl is set at once, so sharing works before onPageStarted fires. Null or empty
     * URLs are ignored.
     */
    public void loadUrl(String url) {
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mWebView.clearHistory();
            mWebView.loadUrl(url);
            curUrl = url;
        }
    }

    /**
     * Empties the WebView's child views, in-memory cache (the false flag keeps disk files), SSL
     * choices, form data, history and find-in-page matches; the WebView itself stays usable.
     */
    void removeAllView() {
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.clearCache(false);
            mWebView.clearSslPreferences();
            mWebView.clearFormData();
            mWebView.clearHistory();
            mWebView.clearMatches();
        }
    }

    public void setAdShareClickListener(AdShareClickListener adShareClickListener) {
        this.adShareClickListener = adShareClickListener;
    }

    /**
     * Replaces any listener given to the constructor; the callbacks read the field on every call,
     * so the change takes effect at once.
     */
    public void setPageStateListener(BrowserPageStateListener pageStateListener) {
        this.pageStateListener = pageStateListener;
    }
}
