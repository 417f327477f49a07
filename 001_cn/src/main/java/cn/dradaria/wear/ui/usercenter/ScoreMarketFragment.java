/*
 * Score market web page fragment. Its web client tells the page that it was opened, after every
 * page finishes loading.
 */
package cn.dradaria.wear.ui.usercenter;

import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dradaria.wear.WebViewforFragment;
import cn.dradaria.wear.utils.NeoStoreLog;

public class ScoreMarketFragment extends WebViewforFragment {

    public static ScoreMarketFragment newInstance(Bundle arguments) {
        ScoreMarketFragment fragment = new ScoreMarketFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new ScoreMarketWebViewClient();
    }

    public class ScoreMarketWebViewClient extends CustomWebViewClient{

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (Build.VERSION.SDK_INT >= 19) {
                // Calls the page's onDBNewOpenBack function, but only if the page defines it.
                // evaluateJavascript needs API 19, so on older devices the same script runs as a
                // javascript: URL. The callback result is only logged.
                view.evaluateJavascript("if(window.onDBNewOpenBack){onDBNewOpenBack()}"
                        , new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                NeoStoreLog.debugWithTag(ScoreMarketFragment.this.tag, "onReceiveValue: ");
                            }
                        });
            } else {
                view.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
            }
        }

    }
}
