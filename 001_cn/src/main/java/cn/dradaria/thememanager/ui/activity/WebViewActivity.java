package cn.dradaria.thememanager.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.dradaria.thememanager.ApiUrls;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.IdentityConfig;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DeviceUtil;
import cn.dradaria.thememanager.util.EncryptUtils;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

/**
 * T is passed only to BaseFragmentActivity; nothing in this class uses it.
 */
public class WebViewActivity<T extends Presenter> extends BaseFragmentActivity<T> {
    private static final String TAG = "WebViewActivity";
    /**
     * Values of the int extra web_title that pick a fixed, localized title in onCreate; any other
     * value sets no title.
     */
    private static final int VALUE_WEB_TITLE_SERVICE_PROTOCOL   = 1;
    private static final int VALUE_WEB_TITLE_PRIVATE_PROTOCOL   = 2;
    private static final int VALUE_WEB_TITLE_PROTOCOL_FOR_PP5320= 3;
    /**
     * Five minutes (5 * 60 * 1000 ms): how long onPageStarted waits before treating a page still
     * below 100% progress as failed.
     */
    private static final long VALUE_TIME_OUT = 5 * 60 * 1000L;
    /**
     * Current page address; shouldOverrideUrlLoading replaces it whenever navigation stays in the
     * WebView, so isStoreUrl checks and the refresh reload use the latest page.
     */
    protected String url;
    /**
     * Title taken from the Intent; while it is non-empty, titles sent by the page are ignored (see
     * setTitleIfEmpty).
     */
    protected String title;
    protected WebView webView;
    private LinearLayout contentView;
    private ProgressBar progressBar;
    private EmptyErrorView emptyView;
    /**
     * Runs the load timeout on the main thread; onPageFinished removes every pending callback, so
     * only the current page's timeout can fire.
     */
    private Handler handler;
    /**
     * Set by the timeout, read by onPageFinished to choose between page and error view, then reset
     * for the next load.
     */
    private boolean loadError = false;
    /**
     * Read from the from_main_skip extra; when true, leaving the last page also starts
     * HomeActivity.
     */
    private boolean fromMainSkip = false;
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ThemeLog.debug(TAG, "onPageFinished mLoadError = " + loadError);
            // Cancels the pending timeout for this load; without it the timer could later mark an
            // already finished page as failed.
            handler.removeCallbacksAndMessages(null);
            // If the timeout set loadError before this callback, the error view stays up and the
            // WebView stays hidden.
            emptyView.setVisibility(loadError ? View.VISIBLE : View.GONE);
            webView.setVisibility(loadError ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            loadError = false;
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Covers the page with the loading state until onPageFinished decides what to show.
            showLoading();
            super.onPageStarted(view, url, favicon);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ThemeLog.info(TAG, "mWebViewClient  onPageStarted  postDelayed VALUE_TIME_OUT!"
                            + " Progress: " + (webView == null ? "null" : webView.getProgress()));
                    // Progress 100 means fully loaded; anything lower when the timer fires is
                    // handled as a failure.
                    if (webView != null && webView.getProgress() < 100) {
                        loadError = true;
                        webView.stopLoading();
                        showPageError();
                    }

                }
            }, VALUE_TIME_OUT);

        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the request, so the page is not loaded over that
            // connection.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ThemeLog.debug(TAG, "shouldOverrideUrlLoading() url = " + url);
            // Stays in the WebView only for http(s) links whose target is a store page or whose
            // current page is not one. Example: current page on the API host, link to another host
            // gives isStoreUrl(url) false and !isStoreUrl(current) false, so the link goes to
            // ACTION_VIEW.
            if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))
                    && (isStoreUrl(url) || !isStoreUrl(WebViewActivity.this.url))) {
                ThemeLog.debug(TAG, "loadUrl");
                // Records the new address so later isStoreUrl checks and refreshes use it.
                WebViewActivity.this.url = url;

                loadError = false;
                // Loads the link here and returns true, so the WebView does not handle it a second
                // time.
                view.loadUrl(url);
                return true;
            } else {
                // Other schemes and off-store links go to an app handling ACTION_VIEW; if starting
                // it throws, the error is printed and the URL still counts as handled.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    WebViewActivity.this.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return true;
        }

    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Copies the view's 0 to 100 progress into the bar.
            progressBar.setProgress(view.getProgress());
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitleIfEmpty(view, title);
        }
    };
    /**
     * Downloads are not done in the app: the download URL is handed to an ACTION_VIEW activity.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            if (content_url != null) {
                intent.setData(content_url);
                WebViewActivity.this.startActivity(intent);
            }

        }
    };

    /**
     * Must run after setContentView and before any load, because the callbacks use the
     * progressBar, emptyView and handler assigned here.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void initViews() {
        contentView = (LinearLayout) findViewById(R.id.content);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().supportZoom();
        webView.getSettings().setDefaultFontSize(15);
        // See getZoomDensity for how the screen density maps to a zoom level.
        WebSettings.ZoomDensity density = getZoomDensity();
        webView.getSettings().setDefaultZoom(density);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setDownloadListener(downloadListener);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The mixed content setting exists from API 21 on; with NEVER_ALLOW an https page does not
        // load http subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        progressBar = (ProgressBar) findViewById(R.id.p_progressbar);
        emptyView = (EmptyErrorView) findViewById(R.id.web_empty_view);
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {

            @Override
            public void onRefresh() {
                ThemeLog.debug(TAG, "reload url: " + url);
                // A refresh reruns the identity check, which reloads url once it completes.
                checkAutoLogin();
            }
        });
        handler = new Handler();
        // The androidJs bridge is added once, only if the URL from the Intent is on the API host.
        if (isStoreUrl(url))
            webView.addJavascriptInterface(new AndroidtoJs(), "androidJs");
    }

    // The native bridges serve only the store's own pages: those on the host of its API server.
    protected boolean isStoreUrl(String url) {
        // Compares hosts only, so scheme, port and path do not matter; a null URL or one not
        // starting with http gives false.
        return url != null && url.startsWith("http")
                && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ApiUrls.getBaseUrl()).getHost());
    }

    /**
     * Low density maps to CLOSE and high density to FAR; medium and every other density (xhdpi and
     * above included) fall back to MEDIUM.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        WebSettings.ZoomDensity density = WebSettings.ZoomDensity.MEDIUM;
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            density = WebSettings.ZoomDensity.CLOSE;
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            density = WebSettings.ZoomDensity.MEDIUM;
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            density = WebSettings.ZoomDensity.FAR;
        }
        return density;
    }

	public void setTitleIfEmpty(WebView view, String title) {
		if (TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(title)) {
			setTitle(title);
		}
	}

    protected void onPrepare() {
    }

    protected void checkAutoLogin() {
        // Both onError and onSuccess call loadUrl, so a failed check still loads the page, just
        // without the KuYinExt bridge.
        IdentityConfig.dispatch(new ResultCallback() {

            @Override
            public void onError(ResultCode code, String message) {
                loadUrl();
            }

            @Override
            public void onSuccess(Object data) {
                IdentityConfig config = (IdentityConfig) data;
                ThemeLog.debug(TAG, "isAuto = " + config.getEnabled());
                // The bridge is added before the load so the page can call it as soon as it runs.
                if (config.getEnabled())
                    webView.addJavascriptInterface(new KuYinClientJsInterface(), "KuYinExt");
                loadUrl();
            }
        }, this.toString());
    }

    private class KuYinClientJsInterface {
        @JavascriptInterface
        public String getEncryptPhoneNumber() {
            ThemeLog.debug(TAG, "JS KunYinExt getEncryptPhoneNumber");
            // Returns the encrypted number, or null when no number is available or reading or
            // encrypting throws.
            try {
                String phoneNumber = DeviceUtil.getPhoneNumber();
                ThemeLog.debug(TAG, "phoneNumber = " + phoneNumber);
                if (!TextUtils.isEmpty(phoneNumber))
                    return EncryptUtils.encrypt(phoneNumber, "ENCRYPTION_KEY_PLACEHOLDER");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Exposed to script as androidJs on store pages: getAuthTokenId returns ApiUrls.getSid() and
     * getTokenId returns the account user name.
     */
    private class AndroidtoJs {
        //define a callback function for javascript
        @JavascriptInterface
        public String getAuthTokenId() {
            ThemeLog.debug(TAG, "getAuthTokenId");
            return ApiUrls.getSid();
        }

        @JavascriptInterface
        public String getTokenId() {
            ThemeLog.debug(TAG, "getTokenId");
            return AccountManager.getInstance().getUserName();
        }
    }

    public String getPageTitle() {
        return title;
    }

    protected void showPageError() {
        // Chooses one of two EmptyErrorView states depending on whether a network connection
        // exists.
        emptyView.setState(NetworkUtils.isNetworkConnected(this) ? 2 : 1);
        emptyView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    protected void loadUrl() {
        // Skips the load when initViews has not yet created the WebView.
        if (webView != null) {
            ThemeLog.debug(TAG, "loadData url = " + url);
            webView.loadUrl(url);
        }
    }

    protected void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // The empty view doubles as the loading indicator and covers the page until onPageFinished
        // hides it.
        emptyView.setState(EmptyErrorView.LOADING);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // A page whose address ends with bind_success requests finish().
        if (url != null && url.endsWith("bind_success")) {
            finish();
        }
        // Back first steps through WebView history; only when there is none does the activity
        // leave, starting HomeActivity first if fromMainSkip is set.
        if (webView.canGoBack()) {
            ThemeLog.verbose(TAG, "onKeyDown()");
            webView.goBack();
        } else {
            if (fromMainSkip) {// opened from the main page: go back to the home page
                startActivity(new Intent(this, HomeActivity.class));
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // When handleProtocol returns true, setup stops here before any view exists.
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        url = intent.getStringExtra("webview_load_url");
        // The two fixed agreement URLs skip the permission check; for any other URL, a true result
        // from checkAndRequestPermissions ends onCreate before setContentView.
        if (!"https://account.server.example/res/html/agreement.html".equals(url)
                && !"https://account.server.example/res/html/privacy.html".equals(url)
                && CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }
        setContentView(R.layout.theme_activity_webview);
        fromMainSkip = intent.getBooleanExtra("from_main_skip",false);
        initViews();
        // A web_title extra takes precedence over push_web_title; an unknown web_title value
        // leaves the title empty, so the page's own title can apply.
        if (intent.hasExtra("web_title")) {
            switch (intent.getIntExtra("web_title",-1)) {
                case VALUE_WEB_TITLE_SERVICE_PROTOCOL:
                    title = getResources().getString(R.string.read_service_protocol);
                    setTitle(title);
                    break;
                case VALUE_WEB_TITLE_PRIVATE_PROTOCOL:
                    title = getResources().getString(R.string.read_private_protocol);
                    setTitle(title);
                    break;
                case VALUE_WEB_TITLE_PROTOCOL_FOR_PP5320:
                    title = getResources().getString(R.string.read_service_protocol_for_pp5320);
                    setTitle(title);
                    break;
                default:
                    break;
            }
        }else if (intent.hasExtra("push_web_title")) {
            title = intent.getStringExtra("push_web_title");
            ThemeLog.debug(TAG,"onCreate  mTitle: "+title);
            setTitle(title);
        }
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://")
                && !url.startsWith("https://") && !url.startsWith("file://")) {
            url = "http://" + url;
        }
        // Subclass hook; views and url are ready at this point and nothing has loaded yet.
        onPrepare();
        checkAutoLogin();
    }

    @Override
    protected void onDestroy() {
        ThemeLog.verbose(TAG, "onDestroy()");
        // webView is null when onCreate returned early, which skips this; otherwise the view is
        // detached from its parent before destroy().
        if (webView != null) {
            contentView.removeView(webView);
            webView.removeAllViews();
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtil.handlePermissionResult(this, requestCode, permissions, grantResults);

    }
}
