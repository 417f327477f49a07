package cn.dradaria.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.UserBean;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.AppDetailActivity;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.parser.ResponseParser;
import cn.dradaria.wear.ui.activity.CampaignDetailActivity;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;

import com.zendalia.standin.adserver.AdServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The campaign page's JavaScript bridge ("neoJSBridge"), as the app detail page's campaign row
 * opens it: the page gets the signed-in user's token and name, and nothing once the user has
 * signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionBridgeTest {
    private AppStoreServer server;
    private AdServer ads;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppStoreServer();
        // The store's start (AppContext.init) starts the ad SDK: it meets the ad stand-in.
        ads = new AdServer();
        System.setProperty("ssp.ad.host", ads.address());
        System.setProperty("cn.dradaria.wear.dev_server", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        AccountManager.getInstance().clearUserInfo();
        server.stop();
        ads.stop();
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
    }

    @Test
    public void campaignPageGetsTheSignedInUsersToken() throws Exception {
        UserBean user = new UserBean();
        user.setTokenId("token-7");
        user.setNickname("Ann");
        user.setLoginStatus(true);
        AccountManager.getInstance().setUserInfo(user);
        AppDetailActivity detail = start(AppDetailActivity.class, CommonRouteActivityUtils.createAppDetailIntent(
                RuntimeEnvironment.getApplication(), ResponseParser.parseSoft(new JSONObject(
                        "{\"SoftId\": 104, \"SoftItem\": {\"SoftItemId\": 104}}")).getAppInfo(), null));
        ViewGroup campaigns = detail.findViewById(R.id.viewpager_campaigns);
        runUntil(() -> campaigns.getChildCount() > 0);
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // the page's own start-up
        }
        campaigns.getChildAt(0).performClick();
        Intent[] opened = new Intent[1];
        runUntil(() -> (opened[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(CampaignDetailActivity.class.getName(), opened[0].getComponent().getClassName());

        CampaignDetailActivity campaign = start(CampaignDetailActivity.class, opened[0]);
        PromotionImpl bridge = (PromotionImpl) shadowOf((WebView) campaign.findViewById(R.id.webview))
                .getJavascriptInterface(PromotionImpl.JS_NAME);
        assertEquals("token-7", bridge.getToken());
        assertEquals("Ann", new JSONObject(bridge.getUserInfo()).getString("name"));
        AccountManager.getInstance().clearUserInfo();
        assertNull(bridge.getToken());
        assertNull(bridge.getUserInfo());
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static void runUntil(java.util.function.BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
