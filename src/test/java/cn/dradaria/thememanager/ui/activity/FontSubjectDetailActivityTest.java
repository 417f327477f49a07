package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

/** A font subject's page: its title, and all its fonts in one page of up to 100, so paging is off. */
@RunWith(RobolectricTestRunner.class)
public class FontSubjectDetailActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray fonts = new JSONArray();
        for (int id = 1; id <= 30; id++) {
            fonts.put(new JSONObject().put("id", id).put("font_name", "Font " + id)
                    .put("font_item", new JSONObject().put("id", 100 + id).put("version_name", "1.0")));
        }
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("font", fonts).toString().getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(data.getRoot());
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The user has accepted the store's agreement, as AgreementActivity records it.
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    @Test
    public void listsAllFontsOfSubjectAtOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontSubjectDetailActivity.class)
                .putExtra("subject_id", 7).putExtra("subject_title", "Brush fonts");
        FontSubjectDetailActivity activity =
                Robolectric.buildActivity(FontSubjectDetailActivity.class, intent).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // The "more subjects" footer comes with the end of paging.
        for (int i = 0; i < 500 && list.getFooterViewsCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Brush fonts", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // One row a font, under the subject's header and above the footer.
        assertEquals(30, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
    }
}
