package cn.dradaria.oauthsdk;

import android.content.Context;

import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;

public interface IOAuthManager {
    void login(OAuthTokenCallBack callback, Context context);
}
