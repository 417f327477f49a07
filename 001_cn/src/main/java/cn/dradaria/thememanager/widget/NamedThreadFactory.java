/*
 * Creates background-priority threads named "BackgroundThemeThread #1", "#2" and so on, numbering
 * them atomically so that concurrent calls never share a number.
 */
package cn.dradaria.thememanager.widget;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger(1);

    @Override
    public Thread newThread(final Runnable r) {
        return new PriorityThread(r, "BackgroundThemeThread #"+ threadCount.getAndIncrement());
    }
}
