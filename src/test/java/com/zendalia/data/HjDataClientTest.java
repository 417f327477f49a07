package com.zendalia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.zendalia.data.content.raw.RequestOptions;
import com.zendalia.data.content.raw.d.InfoCallback;
import com.zendalia.data.content.raw.d.LoadCallback;
import com.zendalia.data.content.raw.d.ResultCallback;
import com.zendalia.data.content.raw.info.ContentInfo;
import com.zendalia.data.content.raw.info.ContentItem;
import com.zendalia.data.content.raw.info.HjInfoListItem;
import com.zendalia.standin.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HjDataClientTest {
    private ContentServer server;
    private HjDataClient client;
    private final CountDownLatch done = new CountDownLatch(1);
    private final Object[] answer = new Object[4];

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
        client = HjDataClient.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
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

    /** An article's detail: its HTML and the other articles of the game; an unknown id is "load failed". */
    @Test
    public void articleDetailAndMissingArticle() throws Exception {
        final CountDownLatch two = new CountDownLatch(2);
        final Object[] got = new Object[2];
        client.loadContent(new LoadCallback<ContentItem>() {
            @Override
            public void onSuccess(ContentItem result) {
                got[0] = result;
                two.countDown();
            }

            @Override
            public void onError(int status, int code, String msg) {
                two.countDown();
            }
        }, "104", RequestOptions.hj_gamedetial);
        client.loadContent(new LoadCallback<ContentItem>() {
            @Override
            public void onSuccess(ContentItem result) {
                two.countDown();
            }

            @Override
            public void onError(int status, int code, String msg) {
                got[1] = status + "/" + code;
                two.countDown();
            }
        }, "999", RequestOptions.hj_gamedetial);
        assertTrue(two.await(10, TimeUnit.SECONDS));
        ContentItem item = (ContentItem) got[0];
        assertEquals("<p>Fast and fair.</p>", item.content);
        assertEquals(4, item.recommends.size());
        assertEquals("404/404", got[1]);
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
