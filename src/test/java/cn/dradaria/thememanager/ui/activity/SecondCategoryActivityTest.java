package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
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

/** A theme category's page from the store. */
@RunWith(RobolectricTestRunner.class)
public class SecondCategoryActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("theme", new JSONArray()).toString().getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(data.getRoot());
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    /** A category with no themes says it is empty instead of loading on. */
    @Test
    public void emptyCategoryShowsEmpty() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondCategoryActivity.class)
                .putExtra("ID", 5).putExtra("TITLE", "Nature");
        SecondCategoryActivity activity = Robolectric.buildActivity(SecondCategoryActivity.class, intent).setup().get();
        // The page's own empty view, beside the list (the list's footer holds another).
        View list = activity.findViewById(R.id.pull_refresh_list);
        ViewGroup page = (ViewGroup) list.getParent();
        EmptyErrorView empty = (EmptyErrorView) page.getChildAt(page.indexOfChild(list) + 1);
        for (int i = 0; i < 300 && empty.getState() == EmptyErrorView.LOADING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The spinner gives way to the empty state with its reload button.
        assertEquals(View.GONE, empty.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
