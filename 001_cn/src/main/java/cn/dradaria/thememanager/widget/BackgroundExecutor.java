/*
 * Shared pool of background-priority named threads, reached through a lazily created singleton.
 */
package cn.dradaria.thememanager.widget;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor extends ThreadPoolExecutor {

    private static BackgroundExecutor instance;
    private BackgroundExecutor() {
        // Core and maximum size are both 5 and the queue is unbounded, so the pool never grows
        // past five threads, and extra tasks wait in the queue instead of being rejected.
        super(5, 5, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(),
                new NamedThreadFactory());
    }


    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized(BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }
}
