package cn.dradaria.oauthsdk.js;

/**
 * What the page host does for the JavaScript bridge.
 */
public interface IJsProxy {
    void showLoading();

    void loadUrl(String url);

    void setLoading(boolean loading);
}
