package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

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
import java.util.Collections;

/** The font ranking from the store, each row marked when the font is kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class FontRankActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray fonts = new JSONArray().put(new JSONObject().put("id", 1).put("font_name", "Free Hand")
                .put("font_item", new JSONObject().put("id", 11).put("version_name", "1.0")));
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("font", fonts).toString().getBytes("UTF-8"));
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

    /** The first font row's status text, once it {@code is} (or is no longer) the given text. */
    private static String firstRowStatus(ListView list, String text, boolean is) throws InterruptedException {
        String now = null;
        for (int i = 0; i < 500 && (i == 0 || text.equals(now) != is); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            now = list.getAdapter() == null || list.getAdapter().getCount() == 0 ? null
                    : ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                    .findViewById(R.id.grid_item_price)).getText().toString();
        }
        return now;
    }

    /** The user deletes the only downloaded font ("my fonts" deletes it so): its row loses the mark. */
    @Test
    public void deletingLastDownloadedFontClearsItsMark() throws Exception {
        LocalFont font = new LocalFont();
        font.setFontId(1);
        font.setFontType(3);
        font.setFontInfosPath(data.newFolder("Free Hand").getPath());
        LocalDatabaseManager.getInstance().insertImportedFonts(Collections.singletonList(font), null);
        FontRankActivity<?> activity = Robolectric.buildActivity(FontRankActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ranklist_pull_refresh)).getRefreshableView();
        String downloaded = RuntimeEnvironment.getApplication().getString(R.string.status_downloaded);
        assertEquals(downloaded, firstRowStatus(list, downloaded, true));

        DeleteManager.getInstance(RuntimeEnvironment.getApplication())
                .deleteFonts(Collections.<Object>singletonList(font), null);
        assertNotEquals(downloaded, firstRowStatus(list, downloaded, false));
    }
}
