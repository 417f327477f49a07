/*
 * The view observes loading and result. loading is raised when the WeChat request is sent and
 * cleared on each failure path. A successful login posts action 1, and error 21001 posts action 2
 * with the token data; neither of these clears loading here. The ViewModel registers itself as the
 * WXEntryActivity callback before each request, so the returned auth code comes back to
 * onAuthCode.
 */
package cn.dradaria.fitapp.home.settings.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableBoolean;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login flow. startWeChatLogin sends the auth request, and WXEntryActivity calls onAuthCode
 * with the code. requestAccessToken turns that code into AuthTokenData, and loginWithWeChat uses
 * the token to log in.
 */
public class LoginHomeViewModel extends AndroidViewModel implements WXEntryActivity.AuthCodeCallback {

    /**
     * Built from the application context, so this client is tied to the application rather than to
     * any one screen.
     */
    private IWXAPI wxApi;

    private SingleLiveEvent<SparseArray<Object>> result = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> loading = new SingleLiveEvent<>();
    public ObservableBoolean wxInstalled = new ObservableBoolean();

    public LoginHomeViewModel(Application application) {
        super(application);
        wxApi = WXAPIFactory.createWXAPI(application.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        // wxInstalled is read from wxApi.isWXAppInstalled() here and changes again only when refreshWxInstalled
        // is called.
        wxInstalled.set(wxApi.isWXAppInstalled());
    }

    private SparseArray<Object> buildResult(int action, Object message) {
        SparseArray<Object> array = new SparseArray<>();
        array.put(action, message);
        return array;
    }

    /**
     * Logs in with the access token and unionid under platform code 2. Error 21001 posts action 2
     * with the whole AuthTokenData, so the view receives the token data with that action. Any
     * other error only clears loading, with no result event.
     */
    private void loginWithWeChat(AuthTokenData authTokenData) {
        UserCenterMgr.loginWithSocial(authTokenData.getAccess_token(), authTokenData.getUnionid(),
                                      2, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (errorCode == 21001) {
                    result.postValue(buildResult(2, authTokenData));
                } else {
                    loading.postValue(false);
                }
            }

            @Override
            public void onSuccess(Object data) {
                result.postValue(buildResult(1, ""));
            }
        });
    }

    /**
     * Called by WXEntryActivity. An empty code ends the flow by clearing loading, because there is
     * nothing to exchange for a token.
     */
    @Override
    public void onAuthCode(String code) {
        LogUtils.debug(LoginHomeViewModel.class.getSimpleName(), "onResp code : " + code);
        if (TextUtils.isEmpty(code)) {
            loading.postValue(false);
            return;
        }
        requestAccessToken(code);
    }

    public SingleLiveEvent<SparseArray<Object>> getResult() {
        return result;
    }

    /**
     * 从微信服务器获取 access_token，成功后用其登录
     */
    public void requestAccessToken(String code) {
        // Both failure paths, a server error and a success whose payload is not AuthTokenData,
        // only clear loading. The view gets no result event for either.
        UserCenterMgr.getAccessTokenFromWX(code, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.debug(LoginHomeViewModel.class.getSimpleName(), "getAccessTokenFromWX onError ");
                loading.postValue(false);
            }

            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(LoginHomeViewModel.class.getSimpleName(), "getAccessTokenFromWX onSuccess ");
                if (data instanceof AuthTokenData) {
                    AuthTokenData authTokenData = (AuthTokenData) data;
                    LogUtils.debug(LoginHomeViewModel.class.getSimpleName(), "getAccessTokenFromWX loginInfoData : " + authTokenData.toString());
                    loginWithWeChat(authTokenData);
                } else {
                    loading.postValue(false);
                    LogUtils.debug(LoginHomeViewModel.class.getSimpleName(), "getAccessTokenFromWX onSuccess but  AccessTokenBean is null ");
                }
            }
        });
    }

    public SingleLiveEvent<Boolean> getLoading() {
        return loading;
    }

    /**
     * Re-reads the install state, so the bound flag can follow an install or removal made after
     * construction.
     */
    public void refreshWxInstalled() {
        wxInstalled.set(wxApi.isWXAppInstalled());
    }

    /**
     * The callback is registered before the request is sent, so the reply reaches onAuthCode.
     * loading is set last, with setValue on the calling thread.
     */
    public void startWeChatLogin() {
        WXEntryActivity.setCallback(this);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        wxApi.sendReq(req);
        loading.setValue(true);
    }
}
