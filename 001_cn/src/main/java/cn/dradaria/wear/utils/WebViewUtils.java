package cn.dradaria.wear.utils;

import android.view.ViewGroup;
import android.webkit.WebView;

/** Frees a page's WebView when its screen goes away. */
public class WebViewUtils {

    /** Stops loading, detaches the view from its parent and destroys it; null is ignored. */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }
}
