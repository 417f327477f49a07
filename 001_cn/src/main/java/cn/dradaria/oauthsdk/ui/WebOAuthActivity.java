/*
 * Runs the browser OAuth flow: it loads the authorize URL built from the OAuthInfo in its Intent,
 * watches navigation for a URL starting with the redirect URI, and turns that URL into an
 * OAuthToken or OAuthError delivered through the parcelled OAuthResponse before finishing. A
 * failed page load swaps in a tap-to-retry error view, and the back key either steps back in
 * history or cancels the flow. State shared between the WebViewClient callbacks and the activity
 * lives in loadFailed and onAuthorizePage.
 */
package cn.dradaria.oauthsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nbaccount.SDKLogUtils;
import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.api.NetConfig;
import cn.dradaria.oauthsdk.response.OAuthResponse;
import cn.dradaria.oauthsdk.utils.CookiesUtils;
import cn.dradaria.oauthsdk.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

public class WebOAuthActivity extends Activity {

	private WebView webView;

	private OAuthInfo oauthInfo;
	private OAuthResponse response;
	/**
	 * Set by onReceivedError and consumed by the next toggleErrorView, which clears it.
	 */
	private boolean loadFailed = false;
	/**
	 * True when the last finished page starts with the authorize URL; decides whether back cancels
	 * or navigates.
	 */
	private boolean onAuthorizePage = false;
	private RelativeLayout errorLayout;
	private String authorizeUrl = null;
	private static final String TAG = "WebOAuthActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before loading, and the extras must be read first because the page URL
		// is built from oauthInfo.
		initViews();

		readIntentExtras();
		loadAuthorizePage();

		ensureAuthorizeUrl();
	}

	@Override
	protected void onDestroy() {
		// Cookies are cleared on each destroy, whether the flow succeeded, failed or was
		// cancelled.
		CookiesUtils.clearCookies(this);
		webView = null;
		oauthInfo = null;
		response = null;
		super.onDestroy();
	}

	class AuthorizeWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			SDKLogUtils.debug(TAG, "onPageFinished url=" + url);

			// Prefix match, so the authorize URL with any query string, such as
			// <base>/oauth2/authorize?client_id=…, counts as the authorize page.
			onAuthorizePage = url.startsWith(getAuthorizeUrl());
			toggleErrorView();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			SDKLogUtils.debug(TAG, "onPageStarted url=" + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			SDKLogUtils.debug(TAG, "onReceivedError failingUrl=" + failingUrl);
			// For the failing load this flag is read in onPageFinished, which then shows the error
			// view.
			loadFailed = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SDKLogUtils.debug(TAG, "shouldOverrideUrlLoading url = " + url);
			// Returning true below keeps the WebView from loading the redirect URI; responseType
			// "token" reads the fragment, any other value reads the code from the query.
			String result = oauthInfo != null ? oauthInfo.getRedirectUri() : null;
			if (oauthInfo != null && url.startsWith(result)) {
				if (oauthInfo.getResponseType().equals("token")) {
					handleTokenUrl(url);
				} else {
					handleCodeUrl(url);
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	/**
	 * Delivers the error if a response was supplied, then finishes either way.
	 */
	private void finishWithError(OAuthError error) {
		SDKLogUtils.debug(TAG, "error");
		if (response != null) {
			response.onError(error);
		}
		finish();
	}

	private void finishWithToken(OAuthToken oAuthToken) {
		SDKLogUtils.debug(TAG, "token");
		if (response != null) {
			response.onToken(oAuthToken);
		}
		finish();
	}

	private void handleTokenUrl(String url) {
		// The token parameters are carried in the URL fragment after '#'
		String accessToken = null;
		if (!TextUtils.isEmpty(url)) {
			// For r#a=1, indexOf gives 1 and startIndex 2, so the fragment is a=1; without '#'
			// startIndex is 0, and a trailing '#' makes it equal the length, both leaving
			// accessToken null.
			int startIndex = url.indexOf("#") + 1;
			if ((startIndex > 0) && (startIndex < url.length())) {
				accessToken = url.substring(startIndex);
			}
		}
		if (!TextUtils.isEmpty(accessToken)) {
			// A fragment without access_token is reported as a response_error carrying the
			// fragment text.
			if (accessToken.contains("access_token")) {
				try {
					Map<String, String> map = WebUtil.parseQuery(accessToken);
					OAuthToken oAuthToken = new OAuthToken(map);
					finishWithToken(oAuthToken);
				} catch (Exception e) {
					e.printStackTrace();
					OAuthError error = new OAuthError("response_error", e.getMessage());
					finishWithError(error);
				}
			} else {
				finishWithError(new OAuthError("response_error", accessToken));
			}
		} else {
			// With no usable fragment, the error details are read from the query string instead.
			Uri uri = Uri.parse(url);
			String errorCode = uri.getQueryParameter("error");
			String errorMessage = uri.getQueryParameter("error_description");
			String state = uri.getQueryParameter("state");
			OAuthError error = new OAuthError(errorCode, errorMessage, state);
			finishWithError(error);
		}
	}

	/**
	 * Example: <redirect>?code=abc&state=s yields a token map {code=abc, state=s}; state is null
	 * when absent, and an empty code falls through to the error parameters.
	 */
	private void handleCodeUrl(String url) {
		SDKLogUtils.debug(TAG, "handleCodeResponse");
		Uri uri = Uri.parse(url);
		String code = uri.getQueryParameter("code");
		String state = uri.getQueryParameter("state");
		if (!TextUtils.isEmpty(code)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("code", code);
			map.put("state", state);
			OAuthToken oauthToken = new OAuthToken(map);
			finishWithToken(oauthToken);
		} else {
			String errorCode = uri.getQueryParameter("error");
			String errorMessage = uri.getQueryParameter("error_description");
			OAuthError error = new OAuthError(errorCode, errorMessage, state);
			finishWithError(error);
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	private void initViews() {
		FrameLayout layout = new FrameLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setFitsSystemWindows(true);

		webView = new ProcessWebView(this);
		webView.setLayoutParams(params);
		layout.addView(webView);

		errorLayout = new RelativeLayout(this);
		errorLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView textView = new TextView(this);
		textView.setText("网络出错，点击页面刷新重试");
		textView.setTextSize(20);
		errorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping retries only when the network is up; the error view stays until the next
				// page finishes without error.
				boolean netAvialible = NetUtils.isNetworkAvailable(WebOAuthActivity.this);
				if (!netAvialible) {
					Toast.makeText(WebOAuthActivity.this, "网络出错,请确认网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					loadAuthorizePage();
				}
			}
		});
		errorLayout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		errorLayout.setVerticalGravity(Gravity.CENTER);
		errorLayout.setHorizontalGravity(Gravity.CENTER);
		errorLayout.setVisibility(View.INVISIBLE);
		layout.addView(errorLayout);

		setContentView(layout);

		WebSettings webSettings = webView.getSettings();
		// JavaScript is on, caching is off, mixed content is refused from API 21, and remote
		// debugging is enabled only for debuggable builds.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		webView.setWebViewClient(new AuthorizeWebViewClient());
	}

	private void readIntentExtras() {
		// Without extras the activity finishes and response and oauthInfo stay null.
		Intent intent = getIntent();
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras == null) {
			finish();
			return;
		}
		response = (OAuthResponse) extras.getParcelable("oauth_response");
		oauthInfo = (OAuthInfo) extras.getSerializable("oauthinfo");
	}

	private void loadAuthorizePage() {
		loadUrl();
	}

	/**
	 * Lazily builds the base URL plus /oauth2/authorize, the same value getAuthorizeUrl computes
	 * on first use.
	 */
	private void ensureAuthorizeUrl() {
		if (TextUtils.isEmpty(authorizeUrl)) {
			authorizeUrl = new StringBuffer().append(NetConfig.getBaseUrl()).append("/oauth2/authorize").toString();
		}
	}

	private String getAuthorizeUrl() {
		if (TextUtils.isEmpty(authorizeUrl)) {
			authorizeUrl = new StringBuffer().append(NetConfig.getBaseUrl()).append("/oauth2/authorize").toString();
		}
		return authorizeUrl;
	}

	private void loadUrl() {
		String url = WebUtil.buildAuthorizeUrl(oauthInfo);
		SDKLogUtils.debug(TAG, "url=" + url);
		webView.loadUrl(url);
	}

	/**
	 * The flag is one-shot: after showing the error view it is reset, so the next finished page
	 * without an error shows the WebView again.
	 */
	protected void toggleErrorView() {
		if (loadFailed) {
			if (errorLayout != null) {
				errorLayout.setVisibility(View.VISIBLE);
			}
			if (webView != null) {
				webView.setVisibility(View.INVISIBLE);
			}
			loadFailed = false;
		} else {
			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
			}
			if (errorLayout != null) {
				errorLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (onAuthorizePage || !webView.canGoBack()) {
				finishWithError(new OAuthError("3010", "login_cancel"));
				return true;
			} else if (!onAuthorizePage && webView.canGoBack()) {
				webView.goBack();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
