/*
 * Binds a WeChat account to the user's account and removes that binding. startWxLogin registers
 * this view model as the WXEntryActivity callback and sends an auth request. The returned code is
 * exchanged for an access token, the token is used to log in with the social account, and success
 * refreshes the bind list. Unbinding first checks the value held in code, then calls the cloud
 * unbind with the verified password. bindAccount must hold a value before the bind list, avatar or
 * unbind calls, since each reads its type or figure; errors reach the UI as key 1 in resultData.
 */
package cn.dradaria.fitapp.home.settings.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableField;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.convert.CloudConverBase;
import cn.dradaria.fitapp.cloud.model.AccountSocialData;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class BindThirdPartyViewModel extends AndroidViewModel
        implements WXEntryActivity.AuthCodeCallback {
    private static final String TAG = "BindThirdPartyViewModel";

    /**
     * Created in the constructor. startWxLogin registers it and sends through it, and it is
     * unregistered after a successful unbind.
     */
    private IWXAPI wxApi;
    /**
     * Posted with null whenever the bind list or the bind status may have changed, including after
     * a failed list load.
     */
    public SingleLiveEvent accountListChanged = new SingleLiveEvent<>();
    public SingleLiveEvent<Bitmap> figureBitmap = new SingleLiveEvent<>();
    /**
     * Receives the token when social login fails with 21001, so the UI can act on it instead of
     * showing an error.
     */
    public SingleLiveEvent<AuthTokenData> accessTokenData = new SingleLiveEvent<>();
    public SingleLiveEvent<SparseArray<Object>> resultData = new SingleLiveEvent<>();
    public SingleLiveEvent<Boolean> loadingState = new SingleLiveEvent<>();
    public ObservableField<String> accessToken = new ObservableField<>();
    /**
     * Read by prepareUnbind as the value passed to userPasswordCheck.
     */
    public ObservableField<String> code = new ObservableField<>();
    public ObservableField<String> unionId = new ObservableField<>();
    public ObservableField<Boolean> bindSuccess = new ObservableField<>();
    /**
     * The account entry this screen manages; getAccountBindList, loadFigureBitmap and socialUnbind
     * dereference it.
     */
    public ObservableField<AccountSocialData> bindAccount = new ObservableField<>();

    public BindThirdPartyViewModel(Application application) {
        super(application);
        wxApi = WXAPIFactory.createWXAPI(application, "YOUR_WECHAT_APP_ID", false);
        bindSuccess.set(false);
    }

    /**
     * Packs one state code and its payload into a one-entry SparseArray. Errors use key 1 here.
     */
    private SparseArray<Object> wrapResult(int stateCode, Object result) {
        SparseArray<Object> arrayResult = new SparseArray<>();
        arrayResult.put(stateCode, result);
        return arrayResult;
    }

    /**
     * Logs the error, stops the loading indicator and posts the message under key 1. postValue
     * makes it usable from callback threads.
     */
    private void resolveErrorCode(int errorCode, String errorMessage) {
        LogUtils.error(TAG, "resolveErrorCode errorCode : " + errorCode + " ; errorMessage : " +
                errorMessage);
        loadingState.postValue(false);
        resultData.postValue(wrapResult(1, errorMessage));
    }

    @Override
    public void onAuthCode(final String authCode) {
        LogUtils.debug(TAG, "onResp code : " + authCode);
        // An empty or null code returns early without starting loading.
        if (TextUtils.isEmpty(authCode)) {
            return;
        }
        bindSuccess.set(true);
        loadingState.postValue(true);
        UserCenterMgr.getAccessTokenFromWX(authCode, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.debug(TAG, "getAccessTokenFromWX onError ");
                resolveErrorCode(errorCode, errorMessage);

            }

            @Override
            public void onSuccess(Object result) {
                LogUtils.debug(TAG, "getAccessTokenFromWX onSuccess ");

                // A success with an unexpected result type only stops loading; no error event is
                // posted.
                if (result instanceof AuthTokenData) {
                    AuthTokenData authTokenData = (AuthTokenData) result;
                    bindWithAccessToken(authTokenData);
                } else {
                    LogUtils.debug(TAG, "getAccessTokenFromWX onSuccess but  AccessTokenBean is null ");
                    loadingState.postValue(false);
                }
            }
        });
    }

    private void bindWithAccessToken(final AuthTokenData authTokenData) {
        // Logs in with the access token and union id, passing 2 as the social type.
        UserCenterMgr.loginWithSocial(authTokenData.getAccess_token(),
                authTokenData.getUnionid(), 2, new ResultCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Error 21001 is not shown as an error. The token is handed out through
                        // accessTokenData and loading stops.
                        if (errorCode == 21001) {
                            accessTokenData.postValue(authTokenData);
                            loadingState.postValue(false);
                        } else {
                            resolveErrorCode(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        bindSuccess.set(true);
                        // Reloading the bind list is what ends the loading started in onAuthCode.
                        getAccountBindList();
                    }
                });
    }

    public SingleLiveEvent<Bitmap> getFigureBitmap() {
        return figureBitmap;
    }

    public SingleLiveEvent getAccountListChanged() {
        return accountListChanged;
    }

    public SingleLiveEvent<AuthTokenData> getAccessTokenData() {
        return accessTokenData;
    }

    public SingleLiveEvent<SparseArray<Object>> getResultData() {
        return resultData;
    }

    public SingleLiveEvent<Boolean> getLoadingState() {
        return loadingState;
    }
    //解除三方绑定

    public void unBind() {
        LogUtils.debug(TAG, "enter unBind()");
        prepareUnbind();
    }

    public void startWxLogin() {
        // The callback has to be set before sendReq so that WXEntryActivity can deliver the code
        // to onAuthCode. The snsapi_userinfo scope requests access to the user's profile info.
        WXEntryActivity.setCallback(this);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        wxApi.sendReq(req);
    }

    public void getAccountBindList() {
        LogUtils.debug(TAG, "enter getAccountBindList()");
        loadingState.postValue(true);
        UserCenterMgr.getSocialBindList(new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                if (null != obj) {
                    LogUtils.debug(TAG, " getAccountBindList() o " + obj);
                    ArrayList<AccountSocialData> bindList = (ArrayList<AccountSocialData>) obj;
                    // A null or empty list leaves bindAccount unchanged but still notifies the UI
                    // below.
                    if (bindList != null && bindList.size() != 0) {
                        LogUtils.debug(TAG, " getAccountBindList() HANDLER_REFRESH_DATA ");
                        for (int i = 0; i < bindList.size(); i++) {
                            // Replaces bindAccount with the entry whose account type matches and
                            // marks it bound with status 1. With several matches the last one
                            // wins, since each new value keeps the same type.
                            if (bindList.get(i).getAccount_type() == bindAccount.get().getAccount_type()) {
                                bindAccount.set(bindList.get(i));
                                bindAccount.get().setBind_status(1);
                            }
                        }
                    }
                }
                accountListChanged.postValue(null);
                loadingState.postValue(false);
            }

            @Override
            public void onError(int error_code, String error_message) {
                LogUtils.debug(TAG, " getAccountBindList() onError ");
                // The list-changed event is posted before the error, so the list redraws either
                // way.
                accountListChanged.postValue(null);
                resolveErrorCode(error_code, error_message);
            }

        });
    }

    public void loadFigureBitmap() {
        // Requests the avatar at bindAccount's figure. A result that is not a Bitmap is only
        // logged.
        UserCenterMgr.getBitmapFromCloud(bindAccount.get().getFigure(), new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.debug(TAG, "getBitMapFromCloud onError");
                resolveErrorCode(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(Object result) {
                Bitmap bitmap = (Bitmap) result;
                LogUtils.debug(TAG, "getBitMapFromCloud onSuccess");
                if (result != null && result instanceof Bitmap) {
                    figureBitmap.postValue(bitmap);
                } else {
                    LogUtils.debug(TAG, "null is bitmap");
                }
            }

        });
    }

    /**
     * 解除与三方的绑定
     */
    private void socialUnbind(String password) {
        LogUtils.debug(TAG, "enter  socialUnbind()");
        // On success it unregisters the app, marks the entry unbound with status 2, and clears its
        // figure so no old avatar is shown.
        UserCenterMgr.socialUnbind(password, bindAccount.get().getAccount_type(), new ResultCallback() {
            @Override
            public void onError(int error_code, String error_message) {
                resolveErrorCode(error_code, error_message);
            }

            @Override
            public void onSuccess(Object result) {
                wxApi.unregisterApp();
                bindSuccess.set(true);
                LogUtils.debug(TAG, "socialUnbind onSuccess()");
                bindAccount.get().setBind_status(2);
                bindAccount.get().setFigure("");
                accountListChanged.postValue(null);
                loadingState.postValue(false);
            }
        });
    }

    /**
     * 准备解除三方绑定
     */

    private void prepareUnbind() {
        // setValue must run on the main thread, so unBind must be called from the UI thread.
        loadingState.setValue(true);
        UserCenterMgr.userPasswordCheck(code.get(), new ResultCallback() {
            @Override
            public void onError(int error_code, String error_message) {
                resolveErrorCode(error_code, error_message);
            }

            @Override
            public void onSuccess(Object result) {
                // The verified password comes back as the success result. A non-String result is
                // reported as error 1000, with the cloud layer's message for that code.
                if (result instanceof String) {
                    String pwd = (String) result;
                    socialUnbind(pwd);
                } else {
                    resolveErrorCode(1000,
                            CloudConverBase.getErrorMessage(1000));
                }
            }
        });
    }
}
