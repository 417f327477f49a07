/*
 * Bundles the executors for main-thread and background work: a main-thread poster, two separate
 * single-thread queues for io and disk work, and a three-thread pool.
 */
package cn.dradaria.fitapp.home.detail.chart;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutors {

    private Executor mainExecutor;

    private Executor ioExecutor;

    private Executor diskExecutor;

    private Executor poolExecutor;

    public TaskExecutors() {
        // Each TaskExecutors instance creates its own threads, so io work and disk work are each
        // serialized on one thread only within one shared instance.
        this(new MainThreadExecutor(), new IoExecutor(), new DiskExecutor(),
                Executors.newFixedThreadPool(3));
    }

    /**
     * Package-private entry for supplying other executors in place of the defaults.
     */
    TaskExecutors(Executor mainExecutor, Executor ioExecutor, Executor diskExecutor,
            Executor poolExecutor) {
        this.mainExecutor = mainExecutor;
        this.ioExecutor = ioExecutor;
        this.diskExecutor = diskExecutor;
        this.poolExecutor = poolExecutor;
    }

    public Executor getIoExecutor() {
        return ioExecutor;
    }

    public Executor getDiskExecutor() {
        return diskExecutor;
    }

    public Executor getPoolExecutor() {
        return poolExecutor;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            // Runnables are queued on the main looper and run later, never inline, even when
            // execute is called on the main thread.
            this.handler.post(runnable);
        }
    }

    private static class IoExecutor implements Executor {
        private Executor executor = Executors.newSingleThreadExecutor();

        @Override
        public void execute(Runnable runnable) {
            this.executor.execute(runnable);
        }
    }

    private static class DiskExecutor implements Executor {
        private Executor executor = Executors.newSingleThreadExecutor();

        @Override
        public void execute(Runnable runnable) {
            this.executor.execute(runnable);
        }
    }
}
