/*
 * Shared pool of five background-priority threads, created lazily with double-checked locking on a
 * volatile field. Tasks beyond five wait in an unbounded queue instead of adding threads.
 */
package cn.dradaria.wear.utils.thread;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 定长线程池
 */
public class FixedThreadPool extends ThreadPoolExecutor{
	private volatile static FixedThreadPool instance;

	private FixedThreadPool() {
		super(5, 5, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingDeque(), new BackgroundThreadFactory());
	}

	public static FixedThreadPool getInstance() {
		if (instance == null) {
			synchronized (FixedThreadPool.class) {
				if (instance == null) {
					instance = new FixedThreadPool();
				}
			}
		}
		return instance;
	}
}
