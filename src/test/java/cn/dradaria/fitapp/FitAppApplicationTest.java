package cn.dradaria.fitapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.dradaria.fitapp.utils.ThreadPoolUtil;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manifest's Application is created and a delayed task handed to its main handler runs
 * exactly once.
 */
@RunWith(RobolectricTestRunner.class)
public class FitAppApplicationTest {

    @Test
    public void delayedTaskRunsOnce() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), FitAppApplication.getInstance());
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch first = new CountDownLatch(1);
        ThreadPoolUtil.postDelayed(() -> {
            runs.incrementAndGet();
            first.countDown();
        }, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        first.await(5, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals(1, runs.get());
    }
}
