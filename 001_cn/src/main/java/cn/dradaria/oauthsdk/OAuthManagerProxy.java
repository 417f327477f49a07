/*
 * Drives an OAuth login that ends with an authorization code delivered to the caller's callback.
 * login checks the configuration, creates a ServiceRequestHandler and calls authorize. authorize
 * either asks an account service over a binder for an access token, opens an account intro screen,
 * falls back to a web login screen, or reports that the device is unsupported. handleAuthResult
 * exchanges an access token for a code, and postResult hands the token or error to the main
 * thread. The fields response, requestHandler and tokenCallBack are shared across these steps, and
 * clearCallbacks releases them once CallBackAdapter forwards a token or error.
 */
package cn.dradaria.oauthsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.binder.IBinderService;
import cn.dradaria.oauthsdk.aidl.IOAuthAccountService;
import cn.dradaria.oauthsdk.aidl.ServiceAsyncRequest;
import cn.dradaria.oauthsdk.aidl.ServiceRequestHandler;
import cn.dradaria.oauthsdk.api.NetApis;
import cn.dradaria.oauthsdk.api.NetResponse;
import cn.dradaria.oauthsdk.response.OAuthCallBack;
import cn.dradaria.oauthsdk.response.OAuthResponse;
import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;
import cn.dradaria.oauthsdk.response.WebSynLoginCallBack;
import cn.dradaria.oauthsdk.ui.WebOAuthActivity;
import cn.dradaria.oauthsdk.utils.BundleUtils;
import cn.dradaria.oauthsdk.utils.PackageUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class OAuthManagerProxy implements IOAuthManager {

    /**
     * Results posted through this handler run on the main thread, whatever thread produced them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IUserInfoManager userManager;
    private ServiceRequestHandler requestHandler;
    private OAuthTokenCallBack tokenCallBack;
    /**
     * Rebuilt by each authorize call; the service request reads it when it runs, not when it is
     * created.
     */
    OAuthResponse response;
    OAuthInfo oauthInfo;

    public OAuthManagerProxy(OAuthInfo oauthinfo) {
        oauthInfo = oauthinfo;
        userManager = new UserManagerProxy();
    }


    /**
     * Wraps the caller's callback inside the OAuthResponse handed to the account and web screens:
     * a returned bundle becomes a code exchange, and a token or error is forwarded and then
     * triggers clearCallbacks.
     */
    class CallBackAdapter extends OAuthCallBackAdapter {

        public CallBackAdapter(OAuthInfo oauthinfo, OAuthCallBack back) {
            super(back);
        }

        @Override
        public void onBundleResult(final Bundle bundleResult) throws RemoteException {
            // The code exchange makes a synchronous network request, so it runs on a fresh thread,
            // and its result is posted to a new OAuthResponse whose callback is this adapter.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OAuthResponse internal = new OAuthResponse(CallBackAdapter.this);
                    handleAuthResult(bundleResult, internal);
                }
            }).start();
        }

        @Override
        public void onUserInfo(UserInfo result) throws RemoteException {
            callback.onUserInfo(result);
        }

        @Override
        public void onError(OAuthError result) throws RemoteException {
            // An error ends the login, so the request handler and stored token callback are
            // released after forwarding.
            callback.onError(result);
            clearCallbacks();
        }

        @Override
        public void onToken(OAuthToken result) throws RemoteException {
            // A token also ends the login and releases the same state.
            callback.onToken(result);
            clearCallbacks();
        }

        @Override
        public void onExtras(Bundle extras) throws RemoteException {
        }
    }

    /**
     * Releases the request handler created in login and drops the stored token callback; the null
     * checks skip state that was never set.
     */
    private void clearCallbacks() {
        if (requestHandler != null) {
            requestHandler.release();
        }
        if (tokenCallBack != null) {
            tokenCallBack = null;
        }
    }

    /**
     * Opens the web login screen, passing the OAuth settings as a Serializable extra and the
     * response as a Parcelable extra.
     */
    private void startWebOAuth(Context context, OAuthInfo bundle, final OAuthResponse res) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putSerializable("oauthinfo", bundle);
        extras.putParcelable("oauth_response", res);
        intent.putExtras(extras);
        intent.setClass(context, WebOAuthActivity.class);
        context.startActivity(intent);
    }

    /**
     * Launches the account app's intro activity by explicit package and class name. When
     * infoBundle is given, the package name and SDK version go both on the intent and into the
     * bundle, whose extras are then merged in, and the response is added last.
     */
    private void startAccountIntro(Context context, OAuthResponse response, Bundle infoBundle) {
        Intent intent = new Intent();
        intent.setAction("cn.dradaria.account.OAUTH_ACTION");
        intent.putExtra("packagename", context.getPackageName());
        intent.putExtra("SDK_VERSION", "1.0.3");
        if (infoBundle != null) {
            infoBundle.putString("packagename", context.getPackageName());
            infoBundle.putString("SDK_VERSION", "1.0.3");
            intent.putExtras(infoBundle);
        }
        intent.setClassName("cn.dradaria.accounts", "cn.dradaria.accounts.AccountIntroActivity");
        intent.putExtra("oauth_response", response);
        context.startActivity(intent);
    }


    /**
     * OAuth Action
     **/
    // Exchanges the access token for an authorization code and posts the result.
    private void handleAuthResult(Bundle bundleResult, OAuthCallBack response) {
        OAuthError error = null;
        String access_token = "";
        if (bundleResult != null) {
            access_token = bundleResult.getString("oauth_access_token", "");
        }
        // A missing or empty oauth_access_token counts as a cancel: a null bundle also leaves "",
        // and error 3010 login_cancel is posted.
        if (TextUtils.isEmpty(access_token)) {
            error = new OAuthError("3010", "login_cancel");
            postResult(response, null, error);
        } else {
            // The request parameters keep insertion order: access_token, client_id, scope, state.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("access_token", access_token);
            map.put("client_id", oauthInfo.getClientId());
            map.put("scope", oauthInfo.getScope());
            map.put("state", oauthInfo.getState());
            // requestCode returns its NetResponse directly, so this blocks the calling thread for
            // the round trip.
            NetResponse resp = NetApis.getInstance().requestCode(map);
            int code = resp.getCode();
            // Only code 0 with a JSON body counts as success; for example code 401 becomes
            // OAuthError("401", message), and code 0 without JSON becomes error "0".
            if (code == 0 && resp.getJson() != null) {
                try {
                    // A field that is not a String makes the cast throw, reported as a json
                    // exception; the token built here has only code and state set, and its other
                    // fields stay null.
                    String gotcode = (String) resp.getField("code");
                    Map<String, String> codemap = new LinkedHashMap<>();
                    codemap.put("code", gotcode);
                    codemap.put("state", (String) resp.getField("state"));
                    OAuthToken token = new OAuthToken(codemap);
                    postResult(response, token, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    error = new OAuthError("json exception", "json exception");
                    postResult(response, null, error);
                }
            } else {
                String message = resp.getMessage();
                error = new OAuthError(String.valueOf(code), message);
                postResult(response, null, error);
            }
        }


    }

    /**
     * Picks the login path: a supported account app with permission and an existing account goes
     * through the binder service, no account opens the intro screen, and anything else posts error
     * 2000.
     */
    private void authorize(final OAuthCallBack response, final Context context) {
        final CallBackAdapter callback = new CallBackAdapter(oauthInfo, response);
        this.response = new OAuthResponse(callback);
        boolean support = PackageUtils.isAccountVersionSupported(context);
        boolean premission = PackageUtils.hasGetAccountsPermission(context);
        OAuthError error;
        if (support && premission) {
            boolean has = PackageUtils.hasZtemtAccount(context);
            if (has) {
                // Executed by requestHandler with a service binder; it reads oauthInfo and
                // response from the outer instance at that moment.
                ServiceAsyncRequest request = new ServiceAsyncRequest() {

                    @Override
                    protected void processService(IBinderService service) {
                        OAuthInfo oauthInfo = OAuthManagerProxy.this.oauthInfo;
                        OAuthResponse res = OAuthManagerProxy.this.response;
                        Bundle info = BundleUtils.toBundle(oauthInfo);
                        Bundle bundleResult = new Bundle();
                        try {
                            IOAuthAccountService proxy = IOAuthAccountService.Stub
                                    .asInterface(service
                                            .queryService(0));
                            // requestAuth fills bundleResult in place; an empty token sends the
                            // user to the intro screen instead of the code exchange.
                            proxy.requestAuth(info, bundleResult);
                            String access_token = bundleResult.getString("oauth_access_token", "");
                            if (TextUtils.isEmpty(access_token)) {
                                Bundle infoBundle = BundleUtils.toBundle(oauthInfo);
                                startAccountIntro(context, res, infoBundle);
                            } else {
                                handleAuthResult(bundleResult, res);
                            }
                        } catch (Exception e) {
                            // Any failure in the binder call or in the exchange falls back to the
                            // web login screen.
                            e.printStackTrace();
                            startWebOAuth(context, oauthInfo, res);
                        }
                    }
                };
                // requestHandler is created in login, so authorize must be reached through login.
                requestHandler.submitRequest(request);
            } else {
                Bundle bundle = BundleUtils.toBundle(oauthInfo);
                startAccountIntro(context, this.response, bundle);
            }
        } else {
            error = new OAuthError("2000", "app no support");
            postResult(this.response, null, error);
        }
    }


    /**
     * A token wins over an error; if both are null nothing is delivered.
     */
    private void postResult(final OAuthCallBack call, final OAuthToken token, final OAuthError error) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    call.onToken(token);
                } else if (error != null) {
                    call.onError(error);
                }
            }
        };
        mainHandler.post(action);
    }

    /**
     * API
     **/

    @Override
    public void login(OAuthTokenCallBack callback, Context context) {
        // These checks report synchronously on the caller's thread, unlike later results, which
        // are posted to the main thread.
        if (oauthInfo == null) {
            callback.onError(new OAuthError("0", "oauthinfo is null"));
            return;
        }
        if (TextUtils.isEmpty(oauthInfo.getClientId())) {
            callback.onError(new OAuthError("0", "client_id is null"));
            return;
        }
        if (TextUtils.isEmpty(oauthInfo.getRedirectUri())) {
            callback.onError(new OAuthError("0", "redirect_uri is empty"));
            return;
        }
        tokenCallBack = callback;
        // Forces the authorization-code flow by changing the shared oauthInfo before authorize
        // copies it into bundles.
        oauthInfo.setResponseType("code");
        // A new handler is made for each login, and clearCallbacks releases it when the login
        // ends.
        requestHandler = new ServiceRequestHandler(context);
        authorize(callback, context);
    }

    /**
     * Delivers the web sync result: an empty or null synUrl calls onLogin with the error message,
     * otherwise onLogout gets the URL.
     */
    class WebSynLoginRunable implements Runnable {

        private String synUrl;
        private String errorMessage;
        private WebSynLoginCallBack callback;

        public WebSynLoginRunable(WebSynLoginCallBack callback, String synUrl, String errorMessage) {
            this.synUrl = synUrl;
            this.errorMessage = errorMessage;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(synUrl)) {
                callback.onLogin(errorMessage);
            } else {
                callback.onLogout(synUrl);
            }
        }
    }

}
