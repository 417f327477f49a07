package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.UserBean;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** A signed-in user who has paid for nothing: the purchase history says there are no purchases. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray themes = new JSONArray().put(new JSONObject().put("id", 2).put("theme_name", "Gold Night")
                .put("pay_type", 1).put("pay_price", "6")
                .put("theme_item", new JSONObject().put("id", 21).put("version_name", "1.0")));
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("theme", themes).toString().getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(data.getRoot());
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Signed in, as the account service's answer records the user.
        UserBean user = new UserBean();
        user.setUserId(7);
        user.setTokenId("token-7");
        user.setLoginStatus(true);
        AccountManager.getInstance().setUserInfo(user);
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().clearUserInfo();
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    @Test
    public void unpaidUserHasNoPurchases() throws Exception {
        Activity activity = Robolectric.buildActivity(PurchaseHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PurchaseHistoryActivity.class)).setup().get();
        String none = activity.getString(R.string.empty_view_no_purchase);
        ArrayList<View> shown = new ArrayList<View>();
        for (int i = 0; i < 500 && shown.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            ArrayList<View> found = new ArrayList<View>();
            activity.getWindow().getDecorView().findViewsWithText(found, none, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (view.isShown()) {
                    shown.add(view);
                }
            }
        }
        assertEquals(1, shown.size());
    }
}
