/*
 * Lets a web page obtain an OAuth authorization code through the JavaScript bridge. getCode parses
 * the page's JSON into an OAuthInfo, runs OAuthManager.authorize with the inherited context, and
 * answers by loading a javascript: URL that calls the page's named callback with a JSON result.
 * Each UI action is forwarded to the inherited proxy and skipped while proxy is null. Only loadUrl
 * is posted to the main thread; showLoading and setLoading call the proxy on the calling thread.
 */
package cn.dradaria.oauthsdk.js;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.dradaria.nbaccount.SDKLogUtils;
import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.OAuthManager;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;

import org.json.JSONObject;

public class SsoWebOAuthAdapter extends JavascriptBaseAdapter {

	/**
	 * Bound to the main looper, so posted runnables run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void showLoading() {
		if (proxy != null) {
			proxy.showLoading();
		}
	}

	@Override
	public void loadUrl(final String url) {
		if (proxy != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					proxy.loadUrl(url);
				}
			});
		}
	}

	/**
	 * For method cb and param {"code":0} this builds javascript:cb({"code":0}); the param is
	 * inserted verbatim, so it must already be valid JavaScript.
	 */
	public void callJsMethod(String method, String param) {
		StringBuffer sb = new StringBuffer("javascript");
		sb.append(":").append(method).append("(").append(param).append(")");
		String loadMethod = sb.toString();
		SDKLogUtils.debug("SsoWebOAuthAdapter", "loadMethod=" + loadMethod);
		loadUrl(loadMethod);
	}

	@Override
	public void setLoading(boolean loading) {
		if (proxy != null) {
			proxy.setLoading(loading);
		}
	}

	/**
	 * Starts from a default-built OAuthInfo and overrides only the keys present in the JSON; null,
	 * empty or malformed input returns the defaults, and a failure midway keeps the fields set
	 * before it.
	 */
	public OAuthInfo parseOAuthInfo(String info) {
		SDKLogUtils.debug("SsoWebOAuthAdapter", "info=" + info);
		OAuthInfo oAuthInfo = new OAuthInfo.Builder().build();
		try {
			if (!TextUtils.isEmpty(info)) {
				JSONObject json = new JSONObject(info);
				new OAuthInfo.Builder();
				if (json.has("clientId")) {
					oAuthInfo.setClientId(json.getString("clientId"));
				}
				if (json.has("redirectUri")) {
					oAuthInfo.setRedirectUri(json.getString("redirectUri"));
				}
				if (json.has("scope")) {
					oAuthInfo.setScope(json.getString("scope"));
				}
				if (json.has("clientKey")) {
					oAuthInfo.setClientKey(json.getString("clientKey"));
				}
				if (json.has("skipConfirm")) {
					oAuthInfo.setSkipConfirm(json.getBoolean("skipConfirm"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oAuthInfo;
	}

	@Override
	@JavascriptInterface
	public void getCode(final String callbackName, String info) {
		try {
			showLoading();
			OAuthInfo oauthInfo = parseOAuthInfo(info);
			OAuthManager manager = new OAuthManager(oauthInfo);
			manager.authorize(new OAuthTokenCallBack() {
				@Override
				public void onToken(OAuthToken token) {
					try {
						// The JSON field code is a status (0 success, 1 failure); the
						// authorization code itself goes in data.
						String code = null;
						if (token != null) {
							code = token.getCode();
						}
						JSONObject json = new JSONObject();
						if (!TextUtils.isEmpty(code)) {
							json.put("code", 0);
							json.put("data", code);
						} else {
							json.put("code", 1);
							json.put("msg", "code is null");
						}
						callJsMethod(callbackName, json.toString());
						setLoading(true);
					} catch (Exception e) {
						e.printStackTrace();
						SDKLogUtils.error("SsoWebOAuthAdapter", "onSuccess exception");
					}
				}
				
				@Override
				public void onError(OAuthError error) {
					try {
						String msg = null;
						if (error != null) {
							msg = error.getErrorMessage();
						} else {
							msg = "error is null";
						}
						JSONObject json = new JSONObject();
						json.put("code", 1);
						json.put("msg", msg);
						callJsMethod(callbackName, json.toString());
						setLoading(false);
					} catch (Exception e) {
						e.printStackTrace();
						SDKLogUtils.error("SsoWebOAuthAdapter", "onError exception");
					}
				}
			}, context);
		} catch (Exception e) {
			e.printStackTrace();
			SDKLogUtils.error("SsoWebOAuthAdapter", "onSuccess exception");
		}
	}
}
