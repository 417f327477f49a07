package cn.dradaria.oauthsdk;

import cn.dradaria.oauthsdk.response.OAuthCallBack;

/**
 * Binder side of an OAuthCallBack: the account app's answers reach the caller's callback.
 */
public abstract class OAuthCallBackAdapter extends IOAuthCallBack.Stub {
    protected final OAuthCallBack callback;

    public OAuthCallBackAdapter(OAuthCallBack callback) {
        this.callback = callback;
    }
}
