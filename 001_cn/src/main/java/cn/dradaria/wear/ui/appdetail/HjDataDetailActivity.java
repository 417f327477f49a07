/*
 * Shows an HTML detail page for the game id passed as the ID extra. loadDetailData asks
 * HjDataClient for the content, and its callbacks post messages to messageHandler, which runs on
 * the main thread. Message 1 installs the click bridge and loads the HTML, and message 2 turns the
 * error's extended code into an empty-view state. Message 11, sent when a page finishes loading,
 * binds the WebView to the client. gameVersionId travels as a string from the success callback to
 * both uses, where it is parsed back to an int.
 */
package cn.dradaria.wear.ui.appdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.view.EmptyViewLayout;

import com.zendalia.data.HjDataClient;
import com.zendalia.data.content.raw.RequestOptions;
import com.zendalia.data.content.raw.d.ButtonClickBridge;
import com.zendalia.data.content.raw.d.LoadCallback;
import com.zendalia.data.content.raw.info.ContentItem;

@SuppressLint("NewApi")
public class HjDataDetailActivity extends Activity {

    private String gameId = "";

    private String htmlContent = "";

    private String gameVersionId = "";

    private WebView detailWebView = null;

    private EmptyViewLayout emptyView;

    private class DetailWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // The client binding happens in the handler, after the page content has finished
            // loading.
            messageHandler.sendEmptyMessage(11);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A tapped link leaves the article: it opens in the browser, not in this page with its bridge.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it handles
     * messages on the main thread's looper.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    emptyView.setVisibility(View.GONE);
                    // The bridge is registered before the HTML loads so the page can reach it
                    // under the name approtclicklistener.
                    detailWebView.addJavascriptInterface(new ButtonClickBridge(HjDataDetailActivity.this, gameId,
                            Integer.parseInt(gameVersionId)), "approtclicklistener");
                    detailWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
                    break;
                case 2:
                    // The extended code from onError is boxed into msg.obj; -102 and -103 each get
                    // their own text, and any other code falls back to no_data.
                    int errorCode = (Integer) msg.obj;
                    if (errorCode == -102) {
                        emptyView.setNoDataTextRes(R.string.load_no_net);
                        emptyView.setState(2);
                    } else if (errorCode == -103) {
                        emptyView.setNoDataTextRes(R.string.load_failed);
                        emptyView.setState(1);
                    } else {
                        emptyView.setNoDataTextRes(R.string.no_data);
                        emptyView.setState(3);
                    }
                    break;
                case 11:
                    HjDataClient.getInstance(HjDataDetailActivity.this).bindWebView(detailWebView, gameId,
                            Integer.parseInt(gameVersionId));
                    break;
                default:
                    break;
            }
        }
    };

    private void loadDetailData() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(0);
        HjDataClient.getInstance(this).loadContent(new LoadCallback<ContentItem>() {

            @Override
            public void onSuccess(ContentItem result) {
                htmlContent = result.content;
                // Converted to a string here and parsed back with Integer.parseInt in the handler.
                gameVersionId = result.versionId + "";
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onError(int resultcode, int extendcode, String resultmsg) {
                // Only extendcode is passed on; resultcode and resultmsg are dropped.
                Message msg = messageHandler.obtainMessage(2, extendcode);
                messageHandler.sendMessage(msg);
            }
        }, gameId, RequestOptions.hj_gamedetial);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        gameId = getIntent().getStringExtra("ID");
        // Without an id there is nothing to request, so the screen closes before any view is set
        // up.
        if (TextUtils.isEmpty(gameId)) {
            finish();
            return;
        }

        setContentView(R.layout.content_detail_layout);
        detailWebView = (WebView) findViewById(R.id.detail_content);
        emptyView = (EmptyViewLayout) findViewById(R.id.empty);
        WebSettings setting = detailWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setDefaultTextEncodingName("UTF-8");
        
        // Called before the WebViewClient is set, but the HTML is only loaded from a queued
        // handler message, which runs after onCreate returns, so the client is in place by then.
        loadDetailData();

        detailWebView.setWebViewClient(new DetailWebViewClient());
        
        CommonUtils.setStatusBarColor(this, AppContext.getResources().getColor(R.color.color_white_100));
        
        // Retry repeats the whole request, resetting the empty view first.
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (detailWebView != null) {
            detailWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (detailWebView != null) {
            // pauseTimers affects all WebViews in the process, which resumeTimers in onResume
            // undoes; the cache is also cleared on every pause.
            detailWebView.pauseTimers();
            detailWebView.onPause();
            detailWebView.clearCache(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (detailWebView != null) {
            detailWebView.resumeTimers();
            detailWebView.onResume();
        }
    }
}
