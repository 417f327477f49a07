package cn.dradaria.oauthsdk;

import android.content.Context;

import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;

/**
 * Public entry of the OAuth SDK: authorize runs the proxy's login.
 */
public class OAuthManager {
    private final IOAuthManager proxy;

    public OAuthManager(OAuthInfo info) {
        proxy = new OAuthManagerProxy(info);
    }

    public void authorize(OAuthTokenCallBack callback, Context context) {
        proxy.login(callback, context);
    }
}
