package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.data.LocalFont;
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
import java.util.Collections;

/** A font category: pages of 12 from the store, the next page on each pull, then the list's end. */
@RunWith(RobolectricTestRunner.class)
public class FontCategoryDetailActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;
    private PullToRefreshListView pull;
    private FontCategoryDetailActivity activity;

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontCategoryDetailActivity.class)
                .putExtra("category_detail_id", 5).putExtra("category_detail_title", "Handwriting");
        activity = Robolectric.buildActivity(FontCategoryDetailActivity.class, intent).setup().get();
        pull = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_font_list);
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    /** Font rows, without the list's spacer header and bottom-line footer. */
    private int rows() {
        ListView list = pull.getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private void await(int rows, PullToRefreshBase.Mode mode) throws InterruptedException {
        for (int i = 0; i < 500 && (rows() < rows || pull.getMode() != mode); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void pagesThroughCategoryToItsEnd() throws Exception {
        await(12, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(12, rows());
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(24, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(24, rows());
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(30, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(30, rows());

        // The page after the last is empty: the next pull ends paging and shows the bottom line.
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(30, PullToRefreshBase.Mode.DISABLED);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
        assertEquals(30, rows());
        ListView list = pull.getRefreshableView();
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.bottom_empty_layout).getVisibility());
    }

    /** The first font's status text, once it {@code is} (or is no longer) the given text. */
    private String firstStatus(String text, boolean is) throws InterruptedException {
        String now = null;
        for (int i = 0; i < 500 && (i == 0 || text.equals(now) != is); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            ListView list = pull.getRefreshableView();
            now = ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                    .findViewById(R.id.grid_item_price)).getText().toString();
        }
        return now;
    }

    /** The user deletes the only downloaded font ("my fonts" deletes it so): its row loses the mark. */
    @Test
    public void deletingLastDownloadedFontClearsItsMark() throws Exception {
        await(12, PullToRefreshBase.Mode.PULL_FROM_END);
        LocalFont font = new LocalFont();
        font.setFontId(1);
        font.setFontType(3);
        font.setFontInfosPath(data.newFolder("Font 1").getPath());
        LocalDatabaseManager.getInstance().insertImportedFonts(Collections.singletonList(font), null);
        String downloaded = RuntimeEnvironment.getApplication().getString(R.string.status_downloaded);
        assertEquals(downloaded, firstStatus(downloaded, true));

        DeleteManager.getInstance(RuntimeEnvironment.getApplication())
                .deleteFonts(Collections.<Object>singletonList(font), null);
        assertNotEquals(downloaded, firstStatus(downloaded, false));
    }
}
