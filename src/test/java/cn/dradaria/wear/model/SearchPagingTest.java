package cn.dradaria.wear.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Paging of a store list (the search results, 2 a page): each load asks for the next page and adds
 * it, and the list knows its end from the reply's total.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPagingTest {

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

    @Test
    public void eachLoadAddsTheNextPageUntilTheTotal() throws Exception {
        SearchListModel search = new SearchListModel("e");
        search.setSource("nubiaStore");
        final List<Object> replies = new ArrayList<>();
        search.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                replies.add(arg);
            }
        });
        int[] sizes = {2, 4, 5};
        for (int page = 0; page < sizes.length; page++) {
            assertFalse(search.noMoreData());
            search.loadData(2);
            long deadline = System.currentTimeMillis() + 10000;
            while (replies.size() <= page && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals(sizes[page], search.getList().size());
        }
        assertTrue(search.noMoreData());
        assertEquals("Breath Guide", ((AppItem) search.getList().get(4)).getAppInfo().getName());
    }
}
