/*
 * Shows a web page in a BridgeWebView and lets that page call into the app through three
 * JavaScript interfaces. onCreateView reads the web_url argument, remembers its host as the only
 * one loaded in place, wires the clients and listeners, loads the page and registers with
 * EventBus. onDestroyView destroys the WebView and unregisters. The WebViewClient switches the
 * progress bar, error view and WebView from the page start, finish and error callbacks through the
 * shared showEmptyOnError flag. Same-host links replace url, so retry and refresh reload the
 * latest page.
 */
package cn.dradaria.wear;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.dradaria.wear.api.ParamMap;
import cn.dradaria.wear.api2.ApiEndpoints;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.presenter.LifecycleObserver;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.Startup;
import cn.dradaria.wear.utils.WebViewUtils;
import cn.dradaria.wear.view.BridgeWebView;
import cn.dradaria.wear.view.EmptyViewLayout;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class WebViewforFragment extends BaseFragment<LifecycleObserver> {
    private ProgressBar progressBar;
    private BridgeWebView webView;
    private Context context;
    private EmptyViewLayout emptyView;
    /**
     * Set on an error, or when the device is offline at page start. onPageFinished uses it to
     * choose between the error view and the WebView, then resets it.
     */
    private boolean showEmptyOnError = false;
    private OnTitleChangeListener titleListener;

    private String url;
    /**
     * Host of the URL passed in the arguments, or null when no URL was given.
     */
    private String trustedHost;


    /**
     * Exposed to pages as activityClient. Its methods run on a WebView background thread, not the
     * UI thread.
     */
    private class ActivityClientJsInterface {
        public ActivityClientJsInterface() {

        }

        @JavascriptInterface
        public String getIMEI() {
            return CommonUtils.getDeviceInfo();
        }

        @JavascriptInterface
        public void login() {
            Startup.init(context);
        }

        @JavascriptInterface
        public String getTokenId() {
            return AccountManager.getInstance().getToken();
        }

        /**
         * Copies every top-level JSON field into a ParamMap as a string via optString, so a number
         * 2 becomes "2", then signs the joined sorted parameters with md5WithDefaultSalt.
         * Malformed JSON prints the stack trace and returns an empty string.
         */
        @JavascriptInterface
        public String getSign(String jsonParams) {
            try {
                JSONObject json = new JSONObject(jsonParams);
                Iterator<String> keys = json.keys();
                ParamMap params = new ParamMap();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, json.optString(key));
                }
                return CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }


        /**
         * app Detail
         *
         * @param id
         */
        @JavascriptInterface
        public void toAppDetail(int id) {
            VersionBean versionBean = new VersionBean();
            versionBean.setId(id);
            ActivityAppDetailPresenter.startVersionDetail(context, versionBean, hook);
        }

        @JavascriptInterface
        public void toTopic(int id) {
            TopicBean topicBean = new TopicBean();
            topicBean.setId(id);
            // The source is an empty string when hook is null.
            CommonRouteActivityUtils.openTopicFrom(context, topicBean, hook == null ? "" : hook.getSource());
        }

    }


    /**
     * Exposed as androidJs and gives the page the account token and the API session id.
     */
    private class AndroidtoJs {
        public AndroidtoJs() {

        }

        //WebView调用Android里的类
        @JavascriptInterface
        public String getTokenId() {
            return AccountManager.getInstance().getToken();
        }

        //WebView调用Android里的类
        @JavascriptInterface
        public String getAuthTokenId() {
            return ApiEndpoints.getSid();
        }
    }

    public interface OnTitleChangeListener {
        void onTitleChanged(String title);
    }

    /**
     * Reloads the current url when an event is posted with the request_check_login tag.
     */
    @Subscriber(tag = "request_check_login")
    private void refresh(LoginInfo loginInfo) {
        webView.loadUrl(url);
    }

    public static WebViewforFragment newInstance(Bundle bundle) {
        WebViewforFragment fragment = new WebViewforFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Progress is read from the view itself instead of newProgress. Titles go to the host activity
     * when it implements OnTitleChangeListener.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(view.getProgress());
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (titleListener != null) {
                titleListener.onTitleChanged(title);
            }
        }
    };

    /**
     * Downloads are handed off as ACTION_VIEW on the download URL. When no activity can handle it,
     * the exception is only printed.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String urlStr, String ua, String contentDisposition, String mimetype, long contentLength) {
            Intent view = new Intent();
            view.setAction(Intent.ACTION_VIEW);
            Uri url = Uri.parse(urlStr);
            if (url != null) {
                try {
                    view.setData(url);
                    startActivity(view);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Protected so a subclass can supply its own client. onCreateView sets it before the first
     * load.
     */
    protected WebViewClient createWebViewClient() {
        return new CustomWebViewClient();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public boolean canGoBack() {
        if (webView != null) {
            return webView.canGoBack();
        }

        return false;
    }

    /**
     * Pairs with the EventBus registration in onCreateView and is called from onDestroyView.
     */
    public void releaseWebView() {
        WebViewUtils.destroyWebView(webView);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed unchanged to the BridgeWebView.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The title listener is set only when the host context implements OnTitleChangeListener;
        // otherwise title changes are dropped.
        if (this.context instanceof OnTitleChangeListener) {
            titleListener = (OnTitleChangeListener) this.context;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("web_url");
        }
        // Computed once, so later in-place navigation changes url but not the host that counts as
        // the same site.
        trustedHost = url == null ? null : Uri.parse(url).getHost();
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (BridgeWebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);
        // 注入js接口
        webView.addJavascriptInterface(new ActivityClientJsInterface(), "activityClient");
        webView.addJavascriptInterface(webView, "neoStoreJSBridge");
        webView.addJavascriptInterface(new AndroidtoJs(), "androidJs");

        progressBar = (ProgressBar) view.findViewById(R.id.p_progressbar);
        emptyView = (EmptyViewLayout) view.findViewById(R.id.empty);
        // Retry reloads the latest url and shows the progress bar. onPageStarted then decides
        // whether the error view stays.
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(url);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(url);
        NeoStoreLog.infoWithTag(tag, "hook = %s mLoadUrl = %s", hook, url);
        // Only pages opened with a hook are reported, as activity_h5 events carrying the source
        // and the URL.
        if (hook != null) {
            HashMap<String, String> extra = new HashMap<>();
            extra.put("activity_h5", hook.getSource());
            extra.put("activity_url", url);
            AnalyticsHelper.trackEventWithValues(context, "activity_h5", extra);
        }
        CommonUtils.setStatusBarColor(getActivity(), AppContext.getResources().getColor(R.color.color_white_100));
        // Registers both @Subscriber refresh methods; releaseWebView unregisters them.
        EventBus.getDefault().register(this);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseWebView();
    }

    @Subscriber(tag = "refresh")
    public void refresh(String data) {
        webView.loadUrl(url);
    }

    public class CustomWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only a fully loaded page switches the views, so finish callbacks below 100 leave the
            // current state as it is.
            if (view.getProgress() == 100) {
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(showEmptyOnError ? View.VISIBLE : View.GONE);
                webView.setVisibility(showEmptyOnError ? View.GONE : View.VISIBLE);
                showEmptyOnError = false;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // When offline at start, the error flag is raised and the empty view is set to state 2
            // without being shown yet; onPageFinished shows it.
            if (!CommonUtils.isNetworkAvailable(context)) {
                showEmptyOnError = true;
                emptyView.setState(2);
            } else {
                showEmptyOnError = false;
                progressBar.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The empty view gets state 2 when offline and state 1 for other failures. The WebView
            // is hidden, and the flag keeps it hidden when the page finishes.
            if (!CommonUtils.isNetworkAvailable(context)) {
                emptyView.setState(2);
            } else {
                emptyView.setState(1);
            }
            emptyView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            showEmptyOnError = true;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        // webview需要登录
        @SuppressLint("NewApi")
        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            NeoStoreLog.debugWithTag("WebViewforFragment", "shouldOverrideUrlLoading, url:" + url);
            // Empty URLs are left to the default handling.
            if (TextUtils.isEmpty(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // A URL ending in bind_success is consumed, and the WebView steps back instead of
            // loading it.
            if (url.endsWith("bind_success")) {
                webView.goBack();
                return true;
            }
            // Links on the first page's host load in this WebView and are stored in url. Example:
            // with a starting host h, any http or https link on h stays here, while a link to
            // another host or scheme is sent to an outside app.
            if ((url.startsWith("http") || url.startsWith("https")) && TextUtils.equals(Uri.parse(url).getHost(), trustedHost)) {
                WebViewforFragment.this.url = url;
                webView.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if ((intent.resolveActivity(AppContext.getApplication().getPackageManager()) != null)) {
                    startActivity(intent);
                } else if (!url.startsWith("http")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            return true;
        }
    }
}
