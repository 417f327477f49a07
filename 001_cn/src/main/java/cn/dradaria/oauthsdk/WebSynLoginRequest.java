/*
 * Asks the account service over a binder for a web sync URL for webUrl and hands the answer to a
 * WebSynLoginCallBack on the activity's UI thread. All four fields must be set before
 * processService runs. proxy is needed because WebSynLoginRunable is an inner class of
 * OAuthManagerProxy. A non-empty syn_url leads to onLogout, otherwise the service's error string
 * goes to onLogin.
 */
package cn.dradaria.oauthsdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.binder.IBinderService;
import cn.dradaria.nbaccount.SDKLogUtils;
import cn.dradaria.oauthsdk.aidl.IOAuthAccountService;
import cn.dradaria.oauthsdk.aidl.ServiceAsyncRequest;
import cn.dradaria.oauthsdk.response.WebSynLoginCallBack;

class WebSynLoginRequest extends ServiceAsyncRequest {

    String webUrl;
    Activity activity;
    WebSynLoginCallBack callback;
    OAuthManagerProxy proxy;

    @Override
    protected void processService(IBinderService service) {
        try {
            SDKLogUtils.log("webUrl", webUrl);
            IOAuthAccountService accountService = IOAuthAccountService.Stub
                    .asInterface(service
                            .queryService(0));
            Bundle bundle = new Bundle();
            bundle.putString("web_url", webUrl);
            Bundle backBundle = new Bundle();
            // The service fills backBundle in place with syn_url or error.
            accountService.requestWebSynUrl(bundle, backBundle);
            String synUrl = "";
            if (backBundle != null) {
                synUrl = backBundle.getString("syn_url", "");
            }
            String errerMg = "";
            // The error entry is read only when no sync URL came back; a reply holding only error
            // gives synUrl "" and that message.
            if (TextUtils.isEmpty(synUrl)) {
                if (backBundle != null) {
                    errerMg = backBundle.getString("error", "");
                }
            }
            SDKLogUtils.log("synUrl", synUrl);
            SDKLogUtils.log("errerMg", errerMg);
            // The callback runs on the activity's UI thread. If anything above throws, the
            // callback is called with an empty synUrl and the error message.
            activity.runOnUiThread(proxy.new WebSynLoginRunable(callback, synUrl, errerMg));
        } catch (Exception e) {
            e.printStackTrace();
            // Without an activity or proxy the runnable cannot be built or posted, so the failure
            // is only printed.
            if (activity != null && proxy != null) {
                activity.runOnUiThread(proxy.new WebSynLoginRunable(callback, "", e.toString()));
            }
        }

    }

}
