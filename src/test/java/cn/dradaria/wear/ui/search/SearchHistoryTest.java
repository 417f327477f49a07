package cn.dradaria.wear.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A searched keyword is kept, shown under recent searches on the next search page, and cleared on request. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    private static final Uri HISTORY = Uri.parse("content://cn.dradaria.wear/history");

    private AppStoreServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppStoreServer();
        System.setProperty("cn.dradaria.wear.dev_server", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
    }

    private static int historyRows() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(HISTORY, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void searchedKeywordIsListedUntilCleared() throws Exception {
        Robolectric.buildActivity(SearchActivity.class, new Intent(Intent.ACTION_VIEW)
                .setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("feature", "search").putExtra("keyword", "tide")).setup();
        await(() -> historyRows() > 0);

        SearchActivity page = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final ListView recent = page.findViewById(R.id.recent_search_list);
        await(() -> recent.getAdapter() != null && recent.getAdapter().getCount() > 0);
        ListAdapter adapter = recent.getAdapter();
        assertEquals("tide", adapter.getItem(0));

        page.findViewById(R.id.txt_clear_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recent.isShown());
        await(() -> historyRows() == 0);
        assertEquals(0, historyRows());
    }
}
