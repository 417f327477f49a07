package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.data.LocalAod;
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
import java.util.Collections;

/** The store's always-on-display faces: rows of three, 12 a page, the next page on a pull, then the end. */
@RunWith(RobolectricTestRunner.class)
public class AodOnlineActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray aods = new JSONArray();
        for (int id = 1; id <= 20; id++) {
            aods.put(new JSONObject().put("id", id).put("aod_name", "Aod " + id)
                    .put("aod_item", new JSONObject().put("id", 100 + id).put("version_name", "1.0")));
        }
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("aod", aods).toString().getBytes("UTF-8"));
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

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void await(PullToRefreshListView pull, int rows, PullToRefreshBase.Mode mode) throws InterruptedException {
        for (int i = 0; i < 500 && (rows(pull.getRefreshableView()) < rows || pull.getMode() != mode); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void pagesThroughStoreFacesToTheEnd() throws Exception {
        AodOnlineActivity activity = Robolectric.buildActivity(AodOnlineActivity.class).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        await(pull, 4, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(4, rows(list));
        ViewGroup first = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Aod 1", ((TextView) first.getChildAt(0).findViewById(R.id.grid_item_title)).getText().toString());

        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(pull, 7, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(7, rows(list));
        ViewGroup last = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() + 6, null, list);
        assertEquals("Aod 20", ((TextView) last.getChildAt(1).findViewById(R.id.grid_item_title)).getText().toString());

        // All 20 shown: the next pull finds the store's total reached and ends paging.
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(pull, 7, PullToRefreshBase.Mode.DISABLED);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
        assertTrue(activity.reachedEnd);
        assertEquals(7, rows(list));
    }

    /** The store unreachable: the error page offers a reload, which fills the list once the store answers. */
    @Test
    public void unreachableStoreOffersReload() throws Exception {
        ThemeStoreServer closed = new ThemeStoreServer(data.getRoot());
        // Started, then stopped: a server never started keeps its socket listening, and the app would wait for a read timeout.
        System.setProperty("theme.api.dev", closed.start());
        closed.stop();
        AodOnlineActivity activity = Robolectric.buildActivity(AodOnlineActivity.class).setup().get();
        View reload = activity.findViewById(R.id.empty_reload);
        for (int i = 0; i < 500 && !reload.isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(reload.isShown());

        System.setProperty("theme.api.dev", server.getBaseUrl());
        reload.performClick();
        // While it loads, no reload is offered.
        assertFalse(reload.isShown());
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
        await(pull, 4, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(4, rows(pull.getRefreshableView()));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    /** The first face's status text, once it {@code is} (or is no longer) the given text. */
    private static String firstStatus(ListView list, String text, boolean is) throws InterruptedException {
        String now = null;
        for (int i = 0; i < 500 && (i == 0 || text.equals(now) != is); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            now = rows(list) <= 0 ? null : ((TextView) ((ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list))
                    .getChildAt(0).findViewById(R.id.grid_item_price)).getText().toString();
        }
        return now;
    }

    /** The user deletes the only downloaded face (its detail or "my faces" deletes it so): its entry loses the mark. */
    @Test
    public void deletingLastDownloadedFaceClearsItsMark() throws Exception {
        LocalAod aod = new LocalAod().setAodId(1).setTitle("Aod 1").setFilePath(data.newFolder("aod_1").getPath());
        LocalDatabaseManager.getInstance().insertAodWallpaper(aod, null);
        AodOnlineActivity activity = Robolectric.buildActivity(AodOnlineActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        String downloaded = RuntimeEnvironment.getApplication().getString(R.string.status_downloaded);
        assertEquals(downloaded, firstStatus(list, downloaded, true));

        DeleteManager.getInstance(RuntimeEnvironment.getApplication())
                .deleteAodList(Collections.<Object>singletonList(aod), null);
        assertNotEquals(downloaded, firstStatus(list, downloaded, false));
    }
}
