package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.util.CommonUtil2;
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
import java.util.Arrays;

/** One wallpaper of a subject's list, opened as the list's tap opens it: its details come from the store. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray wallpapers = new JSONArray();
        for (int id = 1; id <= 3; id++) {
            wallpapers.put(new JSONObject().put("id", id).put("name", "Wallpaper " + id).put("thumbnail", "")
                    .put("designer", new JSONObject().put("id", 50 + id).put("designer_name", "Designer " + id)));
        }
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("wallpaper", wallpapers).toString().getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(data.getRoot());
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    @Test
    public void showsTappedWallpaperFromStore() throws Exception {
        Wallpaper second = new Wallpaper();
        second.setId(2);
        CommonUtil2.startWallpaperSubjectDetail(RuntimeEnvironment.getApplication(), 1,
                new ArrayList<>(Arrays.asList(1, 2, 3)), 7, second);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), intent.getComponent().getClassName());
        WallpaperDetailActivity activity = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        TextView source = (TextView) activity.findViewById(R.id.wallpaper_source);
        String expected = activity.getString(R.string.wallpaper_source_sign) + "Designer 2";
        for (int i = 0; i < 500 && !expected.contentEquals(source.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, source.getText().toString());
    }
}
