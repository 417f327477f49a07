package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UserBean;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemePreferences;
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

/** The signed-in user's favourites: a theme marked on its detail page is what the favourite list shows. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray themes = new JSONArray();
        for (String name : new String[]{"Free Sky", "Gold Night", "Red Dune"}) {
            int id = themes.length() + 1;
            themes.put(new JSONObject().put("id", id).put("theme_name", name).put("stars", 4)
                    .put("theme_item", new JSONObject().put("id", 10 + id).put("version_name", "1.0")));
        }
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("theme", themes).toString().getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(data.getRoot());
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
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

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    private static int shown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        int count = 0;
        for (View view : found) {
            count += view.isShown() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void favouriteListShowsThemeMarkedOnItsDetail() throws Exception {
        ThemeBean theme = new ThemeBean();
        theme.setID(2);
        CommonUtil.startThemeDetailWithSource(RuntimeEnvironment.getApplication(), theme, 0, 0,
                ThemeDataTypes.ThemeSource.ONLINE, null);
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.name);
        for (int i = 0; i < 500 && !"Gold Night".equals(name.getText().toString()); i++) {
            idle();
        }
        ImageView heart = (ImageView) detail.findViewById(R.id.detail_favorite_img);
        heart.performClick();
        for (int i = 0; i < 500 && shadowOf(heart.getDrawable()).getCreatedFromResId() != R.drawable.favorite_anim; i++) {
            idle();
        }
        assertEquals(R.drawable.favorite_anim, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // The user centre opens the favourites; its first tab lists the themes.
        Activity favourites = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class)).setup().get();
        for (int i = 0; i < 500 && shown(favourites, "Gold Night") == 0; i++) {
            idle();
        }
        assertEquals(1, shown(favourites, "Gold Night"));
        assertEquals(0, shown(favourites, "Free Sky") + shown(favourites, "Red Dune"));
    }
}
