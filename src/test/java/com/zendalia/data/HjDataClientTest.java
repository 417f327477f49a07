package com.zendalia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.ui.appdetail.HjDataDetailActivity;
import cn.dradaria.wear.ui.appdetail.HjDataListActivity;

import com.zendalia.data.content.raw.RequestOptions;
import com.zendalia.data.content.raw.d.InfoCallback;
import com.zendalia.data.content.raw.d.ResultCallback;
import com.zendalia.data.content.raw.info.ContentInfo;
import com.zendalia.data.content.raw.info.ContentItem;
import com.zendalia.data.content.raw.info.HjInfoListItem;
import com.zendalia.standin.adserver.AdServer;
import com.zendalia.standin.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HjDataClientTest {
    private ContentServer server;
    private AdServer ads;
    private HjDataClient client;
    private final CountDownLatch done = new CountDownLatch(1);
    private final Object[] answer = new Object[4];
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The client's hosts are read once per class loader: the same address serves every test.
        String host = System.getProperty("hj.data.host");
        if (host == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                host = "http://127.0.0.1:" + free.getLocalPort();
            }
            System.setProperty("hj.data.host", host);
            System.setProperty("hj.report.host", host);
        }
        server = new ContentServer(URI.create(host).getPort());
        // The store's start (AppContext.init) starts the ad SDK: it meets the ad stand-in.
        ads = new AdServer();
        System.setProperty("ssp.ad.host", ads.address());
        client = HjDataClient.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
        ads.stop();
    }

    private final ResultCallback<HjInfoListItem> listCallback = new ResultCallback<HjInfoListItem>() {
        @Override
        public void onStart() {
            answer[0] = "empty";
            done.countDown();
        }

        @Override
        public void onSuccess(long total, List<String> keywords, List<HjInfoListItem> results) {
            answer[0] = "page";
            done.countDown();
        }

        @Override
        public void onDetailLoaded(long total, boolean hasMore, List<String> keywords, ContentInfo summary,
                List<HjInfoListItem> results) {
            answer[0] = results;
            answer[1] = total;
            answer[2] = hasMore;
            done.countDown();
        }

        @Override
        public void onError(int statusCode, int errorCode, String errorMsg) {
            answer[3] = errorCode;
            done.countDown();
        }
    };

    /** A game's strategy articles come page by page, with the total and whether more follow. */
    @Test
    public void articleListPages() throws Exception {
        client.loadStrategies(listCallback, "com.example.racer", "Racer", 2, 1, RequestOptions.hj_gamecenter);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        @SuppressWarnings("unchecked")
        List<HjInfoListItem> items = (List<HjInfoListItem>) answer[0];
        assertEquals(2, items.size());
        assertEquals("101", items.get(0).id);
        assertEquals(1700000000000L, items.get(0).createTime);
        assertEquals(3L, answer[1]);
        assertEquals(true, answer[2]);
    }

    /** A game with no articles of the kind gets the empty answer. */
    @Test
    public void emptyListIsTheStartCallback() throws Exception {
        client.loadReviews(listCallback, "com.example.chess", "Chess", 4, 1, RequestOptions.hj_gamecenter);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("empty", answer[0]);
    }

    /**
     * A game's strategy list as the detail page's "more" link opens it: the game's articles are
     * listed by title, and a tap opens the article.
     */
    @Test
    public void strategyScreenListsTheGamesArticles() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        HjDataListActivity list = start(HjDataListActivity.class, new Intent()
                .putExtra("packageName", "com.example.racer").putExtra("apkName", "Racer")
                .putExtra("type", RuntimeEnvironment.getApplication().getString(R.string.strategy)));
        ListView rows = findList(list.getWindow().getDecorView());
        awaitMain(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 3);
        assertEquals("Racer: first laps", ((TextView) rows.getAdapter()
                .getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.item_title)).getText().toString());
        rows.performItemClick(null, rows.getHeaderViewsCount() + 2, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HjDataDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("103", opened.getStringExtra("ID"));
    }

    /** An article's page shows its HTML; an unknown article shows "no data". */
    @Test
    public void articleScreenShowsTheArticleOrNoData() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        HjDataDetailActivity detail = start(HjDataDetailActivity.class, new Intent().putExtra("ID", "104"));
        android.webkit.WebView page = detail.findViewById(R.id.detail_content);
        awaitMain(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>Fast and fair.</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);

        HjDataDetailActivity missing = start(HjDataDetailActivity.class, new Intent().putExtra("ID", "999"));
        TextView failed = missing.findViewById(R.id.failed);
        awaitMain(() -> missing.getString(R.string.no_data).contentEquals(failed.getText()));
    }

    /** A link tapped in an article opens in the browser, not in the page that holds the bridge. */
    @Test
    public void articleLinkOpensInTheBrowser() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        HjDataDetailActivity detail = start(HjDataDetailActivity.class, new Intent().putExtra("ID", "104"));
        android.webkit.WebView page = detail.findViewById(R.id.detail_content);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://outside.example/"));
        assertEquals("https://outside.example/", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /** A Chinese article longer than one read of the answer shows every character as written. */
    @Test
    public void longChineseArticleShowsIntact() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        HjDataDetailActivity detail = start(HjDataDetailActivity.class, new Intent().putExtra("ID", "301"));
        android.webkit.WebView page = detail.findViewById(R.id.detail_content);
        awaitMain(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>" + new String(new char[100]).replace("\0", "黑先白后，金角银边草肚皮。") + "</p>",
                shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void awaitMain(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A game's cover video; a game without one gets the server's error. */
    @Test
    public void appVideo() throws Exception {
        final CountDownLatch two = new CountDownLatch(2);
        final Object[] got = new Object[2];
        client.loadVideo(new InfoCallback() {
            @Override
            public void onItem(ContentItem item) {
                got[0] = item.videoUrl;
                two.countDown();
            }

            @Override
            public void onError(int status, int code, String msg) {
                two.countDown();
            }
        }, "com.example.racer");
        client.loadVideo(new InfoCallback() {
            @Override
            public void onItem(ContentItem item) {
                two.countDown();
            }

            @Override
            public void onError(int status, int code, String msg) {
                got[1] = status + "/" + code;
                two.countDown();
            }
        }, "com.example.chess");
        assertTrue(two.await(10, TimeUnit.SECONDS));
        assertEquals("http://127.0.0.1/video/racer.mp4", got[0]);
        assertEquals("404/404", got[1]);
    }

    /** The start report goes once a day and the activation once: a second start sends neither. */
    @Test
    public void startReportsOnce() throws Exception {
        client.start();
        for (int i = 0; i < 500 && (server.startReports.get() == 0 || server.activations.get() == 0); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        client.start();
        Thread.sleep(500);
        assertEquals(1, server.startReports.get());
        assertEquals(1, server.activations.get());
    }
}
