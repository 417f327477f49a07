/*
 * Wraps a single-thread ExecutorService behind the Executor interface, so tasks run one at a time,
 * in submission order, on one background thread.
 */
package cn.dradaria.fitapp.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SingleThreadExecutor implements Executor {
    private final Executor executor;

    public SingleThreadExecutor(){
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
