/*
 * Hosts a campaign web page in a BridgeWebView and shows the campaign's app or apps in a bottom
 * bar. onCreate works out the page address, from a VIEW intent's linkUrl query parameter or from
 * the "bean" and "webview_load_url" extras, and then shows a CTA dialog. Confirming calls
 * loadCampaign, which creates and attaches a CampaignDetailPresenter and asks it for the app list.
 * The presenter answers through the CampaignView callbacks: showCampaign builds the bottom bar,
 * showCampaignEmpty loads the page and hideCampaignLoading shows the empty view. The WebView
 * clients switch the progress bar, empty view and WebView through the shared loadError flag, and
 * subclasses supply the Hook and react once a campaign is ready.
 */
package cn.dradaria.wear.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.dradaria.promotion.PromotionImpl;
import cn.dradaria.wear.ActivityStackManager;
import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.ParamMap;
import cn.dradaria.wear.api2.ApiEndpoints;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.presenter.CampaignDetailPresenter;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.ui.search.SearchActivity;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.WebViewUtils;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.BridgeWebView;
import cn.dradaria.wear.view.CtaDialog;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.MiniAppBar;
import cn.dradaria.wear.viewinterface.CampaignView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class NeoCampaignDetailActivity extends BaseFragmentActivity<CampaignDetailPresenter> implements CampaignView {

    private BridgeWebView webView;

    private MiniAppBar miniAppBar;

    private LinearLayout moreLayout;

    private ProgressBar progressBar;

    private EmptyViewLayout emptyView;

    /**
     * Page address. onCreate sets it, every shouldOverrideUrlLoading call overwrites it, and
     * loadUrl and loadCampaign read the latest value.
     */
    private String url;
    /**
     * Stays 0 when a VIEW intent's link has no numeric ActivityId, because the Integer.valueOf
     * failure is caught in onCreate.
     */
    private int activityId;
    /**
     * Set by onReceivedError and read then cleared by onPageFinished, so one failed load does not
     * hide a later successful one.
     */
    private boolean loadError = false;

    /**
     * Hands every download to whatever app handles ACTION_VIEW for its address. If no app does,
     * the exception is printed and nothing is downloaded.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            if (uri != null) {
                try {
                    intent.setData(uri);
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            progressBar.setVisibility(View.GONE);

            // A true loadError keeps the empty view that hideCampaignLoading already showed and
            // keeps the WebView hidden. Otherwise the page becomes visible.
            emptyView.setVisibility(loadError ? View.VISIBLE : View.GONE);
            webView.setVisibility(loadError ? View.GONE : View.VISIBLE);
            loadError = false;

            super.onPageFinished(view, url);

            NeoStoreLog.debugWithTag(tag, "%s WebViewClient onPageFinished %s ", "neoJSBridge", url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            progressBar.setVisibility(View.VISIBLE);

            emptyView.setVisibility(View.GONE);

            super.onPageStarted(view, url, favicon);
            NeoStoreLog.debugWithTag(tag, "%s WebViewClient onPageStarted %s ", "neoJSBridge", url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);

            // Shows the empty view at once with a network-dependent state. The loadError flag set
            // next makes the following onPageFinished leave it visible.
            hideCampaignLoading();

            loadError = true;

            NeoStoreLog.debugWithTag(tag, "%s WebViewClient onReceivedError %s ", "neoJSBridge", description);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            NeoStoreLog.debugWithTag(tag, "%s WebViewClient onReceivedHttpAuthRequest %s ", "neoJSBridge", host);
        }

        @Override
        @SuppressLint("NewApi")
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {

            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // the default implementation cancels the load on certificate errors
            super.onReceivedSslError(view, handler, error);

            NeoStoreLog.debugWithTag(tag, "%s WebViewClient onReceivedSslError %s ", "neoJSBridge", error.toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Recording each navigated address means a later loadUrl or loadCampaign uses the page
            // the user reached, not the first one.
            NeoCampaignDetailActivity.this.url = url;

            NeoStoreLog.debugWithTag(tag, "%s WebViewClient shouldOverrideUrlLoading %s ", "neoJSBridge", url);

            // Links starting with the app's own scheme string go out as VIEW intents, and
            // returning true stops the WebView from loading them.
            if (url.startsWith(getString(R.string.scheme))) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // An address on another host opens in an outside app and returns true. Same-host
            // addresses fall through to super, which lets the WebView load them.
            return openOutside(url) || super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView views, String url, String message, JsResult result) {
            NeoStoreLog.debugWithTag(tag, "%s WebChromeClient onJsAlert %s ", "neoJSBridge", url);
            return super.onJsAlert(views, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Reads the WebView's current progress from the view rather than using the newProgress
            // argument.
            progressBar.setProgress(view.getProgress());
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);

            NeoStoreLog.debugWithTag(tag, "%s WebChromeClient onReceivedTitle %s ", "neoJSBridge", title);
        }
    };

    private class JsBridge {

        public JsBridge() {
        }

        @JavascriptInterface
        public String getIMEI() {
            return CommonUtils.getDeviceInfo();
        }

        /**
         * Copies every top-level key's value as a string, so numbers become text: {"b":2} gives
         * b="2". The map is joined by CommonUtils.joinSortedParams and then hashed with
         * md5WithDefaultSalt. Malformed JSON returns "".
         */
        @JavascriptInterface
        public String getSign(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                Iterator<String> iterator = jsonObject.keys();
                ParamMap params = new ParamMap();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    params.put(key, jsonObject.optString(key));
                }

                return CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @JavascriptInterface
        public String getTokenId() {

            return AccountManager.getInstance().getToken();
        }

        @JavascriptInterface
        public void login() {

            NeoCampaignDetailActivity.this.initStatusBar();
        }

        @JavascriptInterface
        public void toAppDetail(int versionId) {
            // Only the version id is set on the bean before the detail screen opens with the
            // current hook.
            VersionBean bean = new VersionBean();
            bean.setVersionId(versionId);
            ActivityAppDetailPresenter.startVersionDetail(NeoCampaignDetailActivity.this, bean, hook);
        }

        @JavascriptInterface
        public void toTopic(int topicId) {

            TopicBean bean = new TopicBean();
            bean.setTopicId(topicId);
            // With no hook, the topic screen gets "" as its source.
            CommonRouteActivityUtils.openTopicFrom(NeoCampaignDetailActivity.this, bean, hook == null ? "" : hook.getSource());
        }
    }

    private String buildUrl(CampaignBean campaignBean, String url) {

        if (!TextUtils.isEmpty(url) &&
                !url.startsWith("http://")  &&
                !url.startsWith("https://") &&
                !url.startsWith("file://")) {
            url = "http://" + url;
        }
        NeoStoreLog.debugWithTag(tag, "%s request come from neostore %s", "neoJSBridge", url);

        Uri uri = Uri.parse(url);

        if (null != campaignBean) {

            uri = uri.buildUpon()
                    .appendQueryParameter("ActivityId", String.valueOf(campaignBean.getActivityId()))
                    .appendQueryParameter("type", String.valueOf(campaignBean.getType()))
                    .appendQueryParameter("state", "2")
                    .build();

        }

        String result = uri.toString();
        NeoStoreLog.debugWithTag(tag, "%s request come from neostore,assemble %s", "neoJSBridge", result);
        return result;
    }

    /** The JS bridges serve the store's own pages alone (its server's host): another address opens in the browser. */
    private boolean openOutside(String url) {
        // A null address is never sent outside. Otherwise the hosts must match exactly, so an
        // address with no host counts as off-site whenever the base URL has one.
        if (url == null || TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ApiEndpoints.getBaseUrl()).getHost())) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Nothing loads until the user confirms. Exiting the dialog finishes this activity.
     */
    private void showConfirmDialog(final CampaignBean bean) {

        CtaDialog.show(NeoCampaignDetailActivity.this, new CtaDialog.CtaExitListener() {

            @Override
            public void onExit() {
                NeoCampaignDetailActivity.this.finish();
            }

            @Override
            public void onConfirm() {
                loadCampaign(bean);
            }
        });
    }

    private void loadCampaign(CampaignBean bean) {

        // A null bean leaves the page unloaded even after confirmation.
        if (null == bean) {
            return;
        }
        activityId = bean.getActivityId();

        // A new presenter is built for this activity id on each call. It must exist before
        // setCampaign and loadResources, because both use it.
        presenter = new CampaignDetailPresenter(activityId, this);
        presenter.onAttach();

        webView.setCampaign(presenter, bean);

        loadResources();

        ActivityStackManager.getInstance().trimActivities(NeoCampaignDetailActivity.this);

        HashMap<String, String> attrs = new HashMap<>();

        // The subclass receives the current hook, which may be null, plus the id and the current
        // address as a default.
        hook = createHook(hook, activityId, url);
        // campaign_source goes into the exhibition attributes only when the hook has a source. The
        // resource and activity_url entries are always added.
        if (hook.getSource() != null) {
            attrs.put("campaign_source", hook.getSource());
        }
        presenter.setHook(hook);

        presenter.hideLoading();

        attrs.put("resource", hook.getResource());
        attrs.put("activity_url", url);

        ExhibitionStatUtils.reportExhibitionWithParams(this, ExhibitionType.CAMPAIGN.toString(), attrs);
    }

    /**
     * Registers three script interfaces: JsBridge as "activityClient", the web view itself as
     * "neoStoreJSBridge" and PromotionImpl as "neoJSBridge". Interfaces added this way take effect
     * on the next page load, so this runs before any loadUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {

        setTitleRes(R.string.campaign_detail);

        webView = (BridgeWebView) findViewById(R.id.webview);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setDownloadListener(downloadListener);

        webView.addJavascriptInterface(new JsBridge(), "activityClient");
        webView.addJavascriptInterface(webView, "neoStoreJSBridge");

        PromotionImpl impl = PromotionImpl.obtainFunctionImpl(webView, getApplicationContext());

        webView.addJavascriptInterface(impl, "neoJSBridge");

        progressBar = (ProgressBar) findViewById(R.id.p_progressbar);

        RelativeLayout searchButtonLayout = (RelativeLayout) findViewById(R.id.search_button_layout);
        searchButtonLayout.setVisibility(View.GONE);

        emptyView = (EmptyViewLayout) findViewById(R.id.empty);

        // Retry asks the presenter for the app list again instead of reloading the WebView.
        emptyView.setRetryListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                loadResources();
            }
        });
    }

    /**
     * Needs a presenter, so it works only after loadCampaign has run. It shows the empty view in
     * state 0 while the request runs.
     */
    private void loadResources() {

        NeoStoreLog.debugWithTag(tag, "%s loadResourcesById with id %d ", "neoJSBridge", activityId);

        showLoading();

        presenter.loadAppList(activityId);
    }

    /**
     * Builds the hook used for statistics and navigation. itemId is the campaign id and def is the
     * current page address.
     */
    protected abstract Hook createHook(Hook hook, int itemId, String def);

    /**
     * Implemented as a plain WebView reload of the current page.
     */
    @Override
    public void showCampaignLoading() {

        webView.reload();
    }

    protected abstract void onCampaignReady(CampaignBean bean);

    /**
     * onCampaignReady runs for every non-null bean, before the type check. Only types 1 and 2 get
     * a bottom bar. appCount 1 with a non-empty list shows the mini bar for the first app,
     * appCount above 1 shows the "more" button, and 0 or less shows neither.
     */
    @Override
    public void showCampaign(final CampaignBean bean, int appCount, List<AppItem> list) {

        if (null == bean) {
            return;
        }
        webView.setCampaign(presenter, bean);

        onCampaignReady(bean);

        if (bean.getType() != 2
                && bean.getType() != 1) {

            return;
        }

        if (appCount == 1) {

            if (CommonUtils.isListEmpty(list)) {

                return;
            }

            final AppInfoBean appInfo = list.get(0).getAppInfo();

            miniAppBar = (MiniAppBar) findViewById(R.id.mini_bar);
            miniAppBar.setVisibility(View.VISIBLE);
            miniAppBar.setHook(hook);
            miniAppBar.bind(appInfo, bean.getActivityId(), bean.getType(), true);

            View layout = findViewById(R.id.bottom_layout);

            layout.setVisibility(View.VISIBLE);

            // A tap anywhere on the bottom layout opens the single app's detail screen with the
            // current hook.
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ActivityAppDetailPresenter.startAppDetail(NeoCampaignDetailActivity.this, appInfo, hook);
                }
            });

        } else if (appCount > 1) {

            moreLayout = (LinearLayout) findViewById(R.id.more);
            moreLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            Button btnMore = (Button) findViewById(R.id.btn_more);

            // Passes both the hook and the campaign bean to CampaignApplicationActivity, which
            // lists the campaign's apps.
            btnMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.putExtra("hook", hook);
                    intent.setClass(NeoCampaignDetailActivity.this, CampaignApplicationActivity.class);
                    intent.putExtra("bean", bean);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void showCampaignMessage(String message) {

        // Forwards the presenter's message to the page through refreshDrawCount. It is skipped
        // when the web view is null.
        NeoStoreLog.infoWithTag(tag, "refreshDrawCount " + message);

        if (null != webView) {

            webView.refreshDrawCount(message);
        }
    }

    @Override
    public void hideCampaignLoading() {
        progressBar.setVisibility(View.GONE);

        // The empty view gets state 1 when the network is available and state 2 when it is not.
        emptyView.setState(CommonUtils.isNetworkAvailable(this) ? 1 : 2);
        emptyView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    /**
     * Hides the empty view, shows the WebView and loads the page address.
     */
    @Override
    public void showCampaignEmpty() {
        progressBar.setVisibility(View.GONE);

        emptyView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        loadUrl();
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);

        // State 0 differs from the 1 and 2 set by hideCampaignLoading.
        emptyView.setState(0);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void loadUrl() {

        // An off-host address is opened outside instead, and the WebView keeps its current
        // content.
        if (null != webView && !openOutside(url)) {
            NeoStoreLog.debugWithTag(tag, "%s loadUrl with mLoadUrl:%s ", "neoJSBridge", url);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the web view, and super is not called.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        // The back control closes the screen without stepping back through the page history,
        // unlike the hardware back key.
        if (v.getId() == R.id.re_back) {
            finish();
            return;
        }

        if (v.getId() == R.id.search_button_layout) {

            // 统计搜索事件
            HashMap<String, String> attrs = new HashMap<>();
            attrs.put("search", AnalyticsHelper.searchLabel2);
            AnalyticsHelper.trackEventWithValues(NeoCampaignDetailActivity.this, "search", attrs);

            Intent intent = new Intent();
            intent.setClass(NeoCampaignDetailActivity.this, SearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_campaign_detail);

        initViews();

        Intent intent = getIntent();
        if (null == intent) {
            return;
        }

        CampaignBean bean;
        // From a VIEW intent, the linkUrl parameter is used as is, without buildUrl. Its
        // ActivityId becomes the id: a linkUrl with ActivityId=42 gives 42, and a missing one
        // leaves 0.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {

            Uri data = intent.getData();

            if (null != data) {

                url = data.getQueryParameter("linkUrl");
                NeoStoreLog.debugWithTag(tag, "%s request come from browser %s", "neoJSBridge", url);

                try {
                    Uri uri = Uri.parse(url);
                    String activityIdStr = uri.getQueryParameter("ActivityId");
                    activityId = Integer.valueOf(activityIdStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bean = new CampaignBean();
                bean.setActivityId(activityId);

                showConfirmDialog(bean);
            }
            // A VIEW intent with no data ends setup here, so no dialog is shown.
            return;
        }

        bean = intent.getParcelableExtra("bean");

        // Type 2 campaigns use their own link address. Any other case needs a non-empty
        // "webview_load_url" extra, and without one setup stops before the dialog.
        if (bean != null && bean.getType() == 2) {
            url = bean.getLinkUrl();
            NeoStoreLog.debugWithTag(tag, "%s request come from neostore %s,with TYPE_LINK", "neoJSBridge", url);
        } else {

            url = intent.getStringExtra("webview_load_url");

            if (TextUtils.isEmpty(url)) {
                return;
            }

            url = buildUrl(bean, url);
        }

        if (null != bean && !TextUtils.isEmpty(bean.getTitle())) {
            setTitle(bean.getTitle());
        }

        showConfirmDialog(bean);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy runs.
        WebViewUtils.destroyWebView(webView);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through the page history first and leaves the screen only when there is no
        // history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
