/*
 * Runs tasks on one shared, lazily created cached thread pool, which reuses idle threads and
 * starts new ones as needed. It can also hand a task to the application instance as the obj of a
 * delayed Message.
 */
package cn.dradaria.fitapp.utils;

import android.os.Message;

import cn.dradaria.fitapp.FitAppApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 线程池工具类 方便管理和调用
 *
 */
public class ThreadPoolUtil {


    private volatile static ExecutorService executor;

    private static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public static void execute(Runnable runnable) {
        try {
            ThreadPoolUtil.getExecutor().execute(runnable);
        } catch (RejectedExecutionException e) {
            // A rejected task is logged with its class and dropped; it is neither retried nor
            // rethrown.
            LogUtils.error("ThreadPoolUtil", "ThreadPool name = " + runnable.getClass() + e);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        Message message = Message.obtain();
        message.obj = runnable;
        FitAppApplication.getInstance().sendMessageDelayed(message, delayMillis);
    }
}
