package cn.dradaria.thememanager.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.SearchInfo;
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

/** The theme tab of the search results: the store's matches for a keyword, 12 a page; none found, the store's newest instead. */
@RunWith(RobolectricTestRunner.class)
public class SearchThemeResultFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;
    private SearchThemeResultFragment fragment;

    @Before
    public void setUp() throws Exception {
        JSONArray themes = new JSONArray();
        for (int id = 1; id <= 20; id++) {
            themes.put(new JSONObject().put("id", id).put("theme_name", (id <= 15 ? "Autumn " : "Spring ") + id)
                    .put("theme_item", new JSONObject().put("id", 100 + id).put("version_name", "1.0")));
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
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    private void search(String keyword) {
        SearchInfo info = new SearchInfo();
        info.setSearchKey(keyword);
        info.setSearchSrc("input");
        KeyWordBean bean = new KeyWordBean();
        bean.setKeyWord(keyword);
        bean.setResInfo(info);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = SearchThemeResultFragment.newInstance(bean);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void await(PullToRefreshListView pull, int rows, PullToRefreshBase.Mode mode) throws InterruptedException {
        for (int i = 0, settled = 0; i < 500 && settled < 30; i++) {
            settled = rows(pull.getRefreshableView()) < rows || pull.getMode() != mode ? 0 : settled + 1;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String title(ListView list, int row, int column) {
        ViewGroup view = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        return ((TextView) view.getChildAt(column).findViewById(R.id.grid_item_title)).getText().toString();
    }

    @Test
    public void pagesThroughMatchesToTheEnd() throws Exception {
        search("autumn");
        PullToRefreshListView pull = (PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        await(pull, 4, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(4, rows(list));
        assertEquals("Autumn 1", title(list, 0, 0));

        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(pull, 5, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(5, rows(list));
        assertEquals("Autumn 15", title(list, 4, 2));

        // The page after the last is empty: the next pull ends paging.
        pull.setState(PullToRefreshBase.State.REFRESHING, true);
        await(pull, 5, PullToRefreshBase.Mode.DISABLED);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
        assertEquals(5, rows(list));
    }

    @Test
    public void noMatchShowsStoreRecommendations() throws Exception {
        search("winter");
        View rank = fragment.getView().findViewById(R.id.rank_layout);
        ListView ranked = (ListView) fragment.getView().findViewById(R.id.search_rank_list);
        for (int i = 0; i < 500 && (rank.getVisibility() != View.VISIBLE || rows(ranked) < 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, rank.getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.pull_refresh_list).getVisibility());
        assertEquals(2, rows(ranked));
    }
}
