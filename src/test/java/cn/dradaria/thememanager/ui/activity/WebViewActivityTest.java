package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The store's web screens: the native bridge serves the store's own pages, other sites open without it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String OUTSIDE = "https://example.org/page";
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(), "{}".getBytes("UTF-8"));
        server = new ThemeStoreServer(data.getRoot());
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    @Test
    public void outsidePageLoadsWithoutTheBridgeAndStoreLinksOutGoToTheBrowser() throws Exception {
        WebView outside = webView(Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("webview_load_url", OUTSIDE)).setup().get());
        for (int i = 0; i < 500 && shadowOf(outside).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(OUTSIDE, shadowOf(outside).getLastLoadedUrl());
        assertNull(shadowOf(outside).getJavascriptInterface("androidJs"));

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("webview_load_url", server.getBaseUrl() + "/lottery.html")).setup().get();
        WebView store = webView(activity);
        assertNotNull(shadowOf(store).getJavascriptInterface("androidJs"));
        shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, OUTSIDE);
        assertEquals(OUTSIDE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void promotionWithAnOutsidePageGetsNoBridge() {
        assertNull(shadowOf(webView(campaign(OUTSIDE))).getJavascriptInterface("neoJSBridge"));
        assertNotNull(shadowOf(webView(campaign(server.getBaseUrl() + "/campaign.html")))
                .getJavascriptInterface("neoJSBridge"));
    }

    private static Activity campaign(String uri) {
        return Robolectric.buildActivity(ThemeCampaignActivity.class, new Intent("cn.dradaria.promotion.view")
                .putExtra("uri", uri).putExtra("activityId", "7")).setup().get();
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }
}
