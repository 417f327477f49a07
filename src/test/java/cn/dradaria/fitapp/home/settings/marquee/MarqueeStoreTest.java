package cn.dradaria.fitapp.home.settings.marquee;

import static org.junit.Assert.assertEquals;


import cn.dradaria.fitapp.home.settings.marquee.dao.MarqueeDao;
import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The marquee v1 store: MarqueeDatabase opens through its hand-written Room implementation, new
 * rows get their keys, and a user's rows split into pending and uploaded (status 2).
 */
@RunWith(RobolectricTestRunner.class)
public class MarqueeStoreTest {

    @Test
    public void rowsAreKeptPerUserAndSplitByUploadStatus() throws Exception {
        MarqueeDao dao = MarqueeDatabase.getInstance(RuntimeEnvironment.getApplication()).marqueeDao();
        List<MarqueeData> pending = onWorker(() -> {
            dao.insertAll(Arrays.asList(item("u1", "Hello", 0), item("u1", "Sent", 2), item("u2", "Other", 0)));
            return dao.loadByUser("u1");
        });
        List<MarqueeData> uploaded = onWorker(() -> dao.loadUploadedByUser("u1"));

        assertEquals(1, pending.size());
        assertEquals("Hello", pending.get(0).getContent());
        assertEquals(0xff00aaff, pending.get(0).getColor());
        assertEquals(1, uploaded.size());
        assertEquals("Sent", uploaded.get(0).getContent());

        onWorker(() -> {
            dao.deleteAll(uploaded);
            return null;
        });
        assertEquals(0, (int) onWorker(() -> dao.loadUploadedByUser("u1").size()));
    }

    private static MarqueeData item(String user, String content, int status) {
        MarqueeData data = new MarqueeData();
        data.setUserId(user);
        data.setContent(content);
        data.setColor(0xff00aaff);
        data.setStatus(status);
        return data;
    }

    /** Room refuses queries on the main thread, as the program's data source does its work off it. */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }
}
