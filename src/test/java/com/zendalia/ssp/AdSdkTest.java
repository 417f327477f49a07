package com.zendalia.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.listener.NativeAdListener;
import com.zendalia.ssp.sdk.listener.AdListener;
import com.zendalia.ssp.sdk.normal.BannerAd;
import com.zendalia.ssp.sdk.normal.NativeAd;
import com.zendalia.ssp.sdk.normal.SplashAd;
import com.zendalia.standin.adserver.AdServer;

import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.model.SearchListModel;
import cn.dradaria.wear.utils.ad.BannerAdCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        // A new process: tests share one, and the SDK keeps the app id of its first init (a store
        // test's AppContext.init gives "6" or "9").
        Config.mAppId = null;
        System.setProperty("ssp.ad.host", server.address());
        // The store keeps the fingerprint it first builds in this process (any test's store start).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "12ab34cd56ef78");
    }

    @After
    public void tearDown() {
        System.clearProperty("ssp.ad.host");
        server.stop();
    }

    /**
     * Init, then a native ad request: the request reaches the ad server with its parameters
     * encrypted under the device's cuid, and the server's "no ad" answer ends in the listener's
     * onAdError with the server's code.
     */
    @Test
    public void nativeRequestEndsInNoAd() throws Exception {
        assertTrue(AdManager.init(RuntimeEnvironment.getApplication(), "app-1"));
        assertTrue(AdManager.isAdInit());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] code = {0};
        AdManager.reqNativeAd(new NativeAd(activity, "slot-7"), new NativeAdListener() {
            @Override
            public void onAdReach(List<NativeAd.NativeResponse> responses) {
                code[0] = 1;
            }

            @Override
            public void onAdError(String msg, int errorCode) {
                code[0] = errorCode;
            }
        });
        for (int i = 0; i < 500 && code[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(6, code[0]);
        assertEquals(1, server.adRequests.size());
        JSONObject params = new JSONObject(server.adRequests.get(0));
        assertEquals("app-1", params.getJSONObject("app").getString("app_id"));
        assertEquals("slot-7", params.getJSONObject("adslot").getString("adslot_id"));
    }

    /**
     * The store's start starts the ad SDK under the store's app id; a store banner asked through
     * the banner cache then requests its slot at once; with "no ad" it shows nothing and isn't
     * kept, so the next ask makes a new banner.
     */
    @Test
    public void bannerWithoutAdIsNotCached() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(AdManager.isAdInit());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAd first = BannerAdCache.INSTANCE.getBannerAd(activity, "banner-1");
        for (int i = 0; i < 500 && server.adRequests.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        JSONObject request = new JSONObject(server.adRequests.get(0));
        assertEquals("9", request.getJSONObject("app").getString("app_id"));
        assertEquals("banner-1", request.getJSONObject("adslot").getString("adslot_id"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(first != BannerAdCache.INSTANCE.getBannerAd(activity, "banner-1"));
    }

    /** A splash ad that gets "no ad" closes and, set to jump on failure, opens the app's next screen. */
    @Test
    public void failedSplashOpensTheNextScreen() throws Exception {
        AdManager.init(RuntimeEnvironment.getApplication(), "app-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashAd splash = new SplashAd(activity, Next.class, "splash-3");
        splash.setIsJumpTargetWhenFail(true);
        final int[] code = {0};
        AdManager.showSplashAd(activity, splash, new AdListener() {
            public void onAdReady() {
            }

            public void onDisplayAd() {
            }

            public void onClickAd(int i) {
            }

            public void onCloseAd(int i) {
            }

            public void onAdError(String msg, int errorCode) {
                code[0] = errorCode;
            }
        });
        Intent next = null;
        // The clock moves no faster than real time: the splash's 3 s fallback close must not overtake the answer.
        for (int i = 0; i < 3000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(6, code[0]);
        assertEquals(Next.class.getName(), next.getComponent().getClassName());
    }

    public static class Next extends Activity {
    }

    /**
     * Ads the store lists as apps: made from the store's ad JSON, their show is reported once
     * however often it happens, and while the app downloads the ad is found by its click URL.
     */
    @Test
    public void storeAdsReportTheirTrackers() throws Exception {
        AdManager.init(RuntimeEnvironment.getApplication(), "app-1");
        String host = server.address();
        String json = "{\"error_code\":0,\"expiration_time\":60,\"get_ad_in_same_view_interval\":30,\"adms\":[{"
                + "\"adslot_id\":\"slot-9\",\"ad_type\":5,\"interaction_type\":2,\"w\":1,\"h\":1,"
                + "\"creative_type\":0,\"clkurl\":\"" + host + "/click/9\",\"bundle\":\"com.example.racer\","
                + "\"imptrackers\":[\"" + host + "/track/imp\"],\"dwnlst\":[\"" + host + "/track/dl\"]}]}";
        List<CommonAd> ads = AdManager.generateCommonAd(json);
        assertEquals(1, ads.size());
        CommonAd ad = ads.get(0);
        assertEquals("slot-9", ad.getAdID());
        ad.OnAdShow(null, new int[]{0});
        ad.OnAdShow(null, new int[]{0});
        ad.OnAppStartDownload("com.example.racer");
        assertEquals(ad, AdManager.getDownloadingCommonAdItem(host + "/click/9"));
        for (int i = 0; i < 500 && server.trackerHits.size() < 2; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        assertEquals(1, java.util.Collections.frequency(server.trackerHits, "/track/imp"));
        assertEquals(1, java.util.Collections.frequency(server.trackerHits, "/track/dl"));
    }

    /**
     * The device fingerprint the store API sends with its lists (here a search): the kept cuid, and
     * the Android id brought to 16 characters.
     */
    @Test
    public void storeListsCarryTheDeviceFingerprint() throws Exception {
        AppStoreServer store = new AppStoreServer();
        System.setProperty("cn.dradaria.wear.dev_server", store.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        try {
            AppContext.getInstance().init(RuntimeEnvironment.getApplication());
            SearchListModel search = new SearchListModel("e");
            search.setSource("nubiaStore");
            search.loadData(2);
            for (int i = 0; i < 500 && !store.lastForms.containsKey("soft_search_list"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Map<String, String> form = store.lastForms.get("soft_search_list");
            String cuid = new JSONObject(form.get("AdExtendInfo")).getString("cuid");
            assertTrue(cuid.matches("[0-9a-f]{32}"));
            assertEquals(CuidUtils.getCuid(), cuid);
            assertEquals("12ab34cd56ef7822",
                    new JSONObject(form.get("AdRequestInfo")).getJSONObject("device").getString("android_id"));
        } finally {
            AppConfig.buildType = AppConfig.BuildType.FORMAL;
            store.stop();
        }
    }
}
