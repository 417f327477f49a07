/*
 * Shows a ring web page for an optional ring number in a WebView and, when the identity config
 * allows it, exposes a JavaScript bridge to that page. onCreate picks the base address by build
 * type, appends the encoded ring number, then asks IdentityConfig for its setting. The page loads
 * from the callback on success or error, so nothing loads until that answer arrives. The request
 * is tagged with this activity's string and cancelled with the same tag in onDestroy.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.dradaria.thememanager.BuildType;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.IdentityConfig;
import cn.dradaria.thememanager.util.DeviceUtil;
import cn.dradaria.thememanager.util.EncryptUtils;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

public class ColorRingActivity extends WebViewActivity {
    /**
     * Starts the page for one ring; a null or empty ringNo loads the base address alone.
     */
    public static void start(Context context, String ringNo) {
        Intent intent = new Intent(context, ColorRingActivity.class);
        intent.putExtra("ringNo", ringNo);
        context.startActivity(intent);
    }

    @Override
    public void setTitleIfEmpty(WebView view, final String title) {
    }

    /**
     * Bridge methods are not called on the UI thread, so the title is set through runOnUiThread;
     * an empty or null title falls back to the default ring title.
     */
    private void setTitleOnUiThread(String title) {
        final String tmpTitle = title;
        runOnUiThread(new Runnable() {
            @Override 
            public void run() {
                if (!TextUtils.isEmpty(tmpTitle)) {
                    setTitle(tmpTitle);
                } else {
                    setTitle(R.string.title_ring);
                }
            }
        });
    }

    @Override 
    public String getPageName() {
        return ColorRingActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BuildType.getType() == "release") {
            url = "https://m.diyring.cc/SingleRing/sr/YOUR_APP_ID/";
        } else {
            url = "http://203.0.113.10:2041/SingleRingH5/sr/YOUR_APP_ID/";
        }
        String ringNo = getIntent().getStringExtra("ringNo");
        if (!TextUtils.isEmpty(ringNo)) {
            // The ring number is encoded before it is appended, so characters in it cannot change
            // the path.
            url += Uri.encode(ringNo);
        }
        ThemeLog.debug("ColorRingActivity", "loadUrl: " + url);
        // Fixes text zoom at 100 percent, so the page does not scale with the system font size.
        webView.getSettings().setTextZoom(100);
        IdentityConfig.dispatch(new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
                // On error the page still loads, only without the bridge.
                webView.loadUrl(url);
            }
            @Override
            public void onSuccess(Object obj) {
                IdentityConfig config = (IdentityConfig) obj;
                ThemeLog.debug("ColorRingActivity", "isAuto = " + config.getEnabled());
                // The bridge is added before loadUrl, so the page has it from its first load; when
                // the setting is off, the page loads without it.
                if (config.getEnabled()) {
                    webView.addJavascriptInterface(new KuYinJsBridge(), "KuYinExt");
                }
                webView.loadUrl(url);
            }
        }, this.toString());
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Uses the same tag as the dispatch call, so a pending identity request is dropped when
        // the screen closes.
        ServerRequest.getInstance().cancelRequest(this.toString());
    }

    private class KuYinJsBridge {
        @JavascriptInterface
        public void exitRingPage() {
            ThemeLog.debug("ColorRingActivity", "JS KunYinExt exitRingPage");
            // Lets the page close the activity.
            finish();
        }

        @JavascriptInterface
        public String getEncryptPhoneNumber() {
            ThemeLog.debug("ColorRingActivity", "JS KunYinExt getEncryptPhoneNumber");
            try {
                String phoneNo = DeviceUtil.getPhoneNumber();
                ThemeLog.debug("ColorRingActivity", "phoneNumber = "
                        + (TextUtils.isEmpty(phoneNo) ? "" : "***"));
                // Returns null when the number is empty or encryption throws; the log only shows
                // whether a number exists.
                if (!TextUtils.isEmpty(phoneNo)) {
                    return EncryptUtils.encrypt(phoneNo, "YOUR_ENCRYPT_KEY");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @JavascriptInterface
        public void setTitle(String title) {
            ThemeLog.debug("ColorRingActivity", "JS KunYinExt setTitle: " + title);
            ColorRingActivity.this.setTitleOnUiThread(title);
        }
    }
}
