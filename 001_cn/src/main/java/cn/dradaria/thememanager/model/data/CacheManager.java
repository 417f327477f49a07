/*
 * Measures and clears the theme cache and Volley directories off the main thread. Each public
 * method first drops any queued task that has not yet started. It then runs one AsyncTask through
 * a serial executor that hands tasks one at a time to AsyncTask.THREAD_POOL_EXECUTOR. The
 * resulting CacheManager holds a byte total, read with getCacheSizeKb. It is posted to EventBus
 * under the caller's tag from onPostExecute, which runs on the main thread.
 */
package cn.dradaria.thememanager.model.data;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ThemeDirs;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;

public class CacheManager {
    /**
     * Running byte total; sumFileSize keeps adding to it and nothing resets it, so each task uses
     * a fresh instance.
     */
    private long cacheSize = 0L;

    /**
     * 按顺序逐个执行任务的Executor
     */
    public static final Executor serialExecutor;
    /**
     * Both public methods cast this to SerialExecutor to clear its queue, so it must hold one.
     */
    public static volatile Executor activeExecutor;
    static {
        serialExecutor = new SerialExecutor();
        activeExecutor = serialExecutor;
    }
    private static class SerialExecutor implements Executor {

        final ArrayDeque<Runnable> taskQueue = new ArrayDeque<Runnable>();
        Runnable activeTask;
        protected synchronized void scheduleNext() {
            // Called from execute and from each finished task's finally block, so the next task
            // starts only after the previous one ends, even if it threw; activeTask is null only
            // when nothing is running.
            if ((activeTask = taskQueue.poll()) != null) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(activeTask);
            }
        }
        public void clearQueue() {
            taskQueue.clear();
        }
        @Override
        public synchronized void execute(final Runnable r) {
            taskQueue.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (activeTask == null) {
                scheduleNext();
            }
        }
    }
    /**
     * Only this request and any task already running survive the clear; both directories are
     * summed into one fresh CacheManager.
     */
    public static void calculateCacheSize(final Context context, final String tag) {
        ((SerialExecutor) activeExecutor).clearQueue();
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                File cachefile = FileManagerHelper.getThemeSubDir(context, ThemeDirs.StorageDirs.cachePath);
                File volleyFile = FileManagerHelper.getThemeSubDir(context, ThemeDirs.VolleyDirs.volleyPath);
                CacheManager manager = new CacheManager();
                manager.sumFileSize(cachefile);
                manager.sumFileSize(volleyFile);
                return manager;
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                EventBus.getDefault().post(result, tag);
            }
        }.executeOnExecutor(serialExecutor, new Object());
    }

    /**
     * The size is summed before deleting, so the posted result reports what was there when
     * clearing began. Only the direct entries of each directory are deleted, and a null listing
     * (missing or unreadable directory) is skipped.
     */
    public static void clearCache(final Context context, final String tag) {
        ((SerialExecutor) activeExecutor).clearQueue();
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // 删除缓存路径
                File cachefile = FileManagerHelper.getThemeSubDir(context, ThemeDirs.StorageDirs.cachePath);
                File volleyFile = FileManagerHelper.getThemeSubDir(context, ThemeDirs.VolleyDirs.volleyPath);
                CacheManager manager = new CacheManager();
                manager.sumFileSize(cachefile);
                manager.sumFileSize(volleyFile);

                File[] cacheFiles = cachefile.listFiles();
                File[] volleyFiles = volleyFile.listFiles();

                if (cacheFiles != null) {
                    for (File file: cacheFiles) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                if (volleyFiles != null) {
                    for (File file: volleyFiles) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                return manager;
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                EventBus.getDefault().post(result, tag);
            }
        }.executeOnExecutor(serialExecutor, new Object());
    }

    public long getCacheSizeKb() {
        // Integer division truncates: 5000 bytes gives 4.
        return cacheSize / 1024;
    }

    protected long sumFileSize(File f) {
        // Files add their length, directories recurse, and a null listing adds nothing. The return
        // is the running total in KB over all calls so far, not the size of f alone.
        if (f == null) {
            return 0;
        }
        if (f.isFile()) {
            cacheSize += f.length();
        } else if (f.isDirectory()) {
            File[] tmpList = f.listFiles();
            if (tmpList != null) {
                for (File aTmpList : tmpList) {
                    sumFileSize(aTmpList);
                }
            }
        }
        return cacheSize / 1024;
    }
}
