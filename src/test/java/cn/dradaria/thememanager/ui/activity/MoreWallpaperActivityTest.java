package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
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

/** A wallpaper subject's "more" list, from the store tab's wallpaper cards: rows of three, 12 a page, the next page on each pull, then the end. */
@RunWith(RobolectricTestRunner.class)
public class MoreWallpaperActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;
    private PullToRefreshListView pull;
    private MoreWallpaperActivity activity;

    @Before
    public void setUp() throws Exception {
        JSONArray wallpapers = new JSONArray();
        for (int id = 1; id <= 30; id++) {
            wallpapers.put(new JSONObject().put("id", id).put("name", "Wallpaper " + id).put("thumbnail", ""));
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreWallpaperActivity.class)
                .putExtra("subject_id", 7).putExtra("subject_title", "Mountains");
        activity = Robolectric.buildActivity(MoreWallpaperActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pull = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_wallpaper_list);
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    /** Wallpaper rows, without the list's spacer header and bottom-line footer. */
    private int rows() {
        ListView list = pull.getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits for the rows and mode, then a little longer, so the next page's preload lands too. */
    private void await(int rows, PullToRefreshBase.Mode mode) throws InterruptedException {
        for (int i = 0, settled = 0; i < 500 && settled < 30; i++) {
            settled = rows() < rows || pull.getMode() != mode ? 0 : settled + 1;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void pagesThroughSubjectToItsEnd() throws Exception {
        await(4, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(4, rows());
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(8, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(8, rows());
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(10, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(10, rows());

        // The page after the last is empty: the next pull ends paging and shows the bottom line.
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(10, PullToRefreshBase.Mode.DISABLED);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
        assertEquals(10, rows());
        ListView list = pull.getRefreshableView();
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.bottom_empty_layout).getVisibility());
    }
}
