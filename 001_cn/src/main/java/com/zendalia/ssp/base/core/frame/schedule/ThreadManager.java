package com.zendalia.ssp.base.core.frame.schedule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The SDK's thread pools, made on first use. */
public class ThreadManager {
	private static ThreadPoolProxy sShortPool;
	private static ThreadPoolProxy sLongPool;
	private static ThreadPoolProxy sDownloadPool;
	private static ThreadPoolProxy sRequestAdPool;
	private static ThreadPoolProxy sCheckViewPool;
	private static final Map<String, ThreadPoolProxy> sSinglePools = new HashMap<String, ThreadPoolProxy>();

	/** Short jobs such as the SDK's start. */
	public static synchronized ThreadPoolProxy getShortPool() {
		if (sShortPool == null) {
			sShortPool = new ThreadPoolProxy(2);
		}
		return sShortPool;
	}

	/** Network jobs. */
	public static synchronized ThreadPoolProxy getLongPool() {
		if (sLongPool == null) {
			sLongPool = new ThreadPoolProxy(5);
		}
		return sLongPool;
	}

	public static synchronized ThreadPoolProxy getDownloadPool() {
		if (sDownloadPool == null) {
			sDownloadPool = new ThreadPoolProxy(3);
		}
		return sDownloadPool;
	}

	public static synchronized ThreadPoolProxy getRequestAdPool() {
		if (sRequestAdPool == null) {
			sRequestAdPool = new ThreadPoolProxy(3);
		}
		return sRequestAdPool;
	}

	public static synchronized ThreadPoolProxy getCheckViewPool() {
		if (sCheckViewPool == null) {
			sCheckViewPool = new ThreadPoolProxy(1);
		}
		return sCheckViewPool;
	}

	/** One thread per name. */
	public static synchronized ThreadPoolProxy getSinglePool(String name) {
		ThreadPoolProxy pool = sSinglePools.get(name);
		if (pool == null) {
			pool = new ThreadPoolProxy(1);
			sSinglePools.put(name, pool);
		}
		return pool;
	}

	/** Stops every pool; the next call makes new ones. */
	public static synchronized void onDestroy() {
		for (ThreadPoolProxy pool : new ThreadPoolProxy[] { sShortPool, sLongPool, sDownloadPool, sRequestAdPool,
				sCheckViewPool }) {
			if (pool != null) {
				pool.shutdown();
			}
		}
		for (ThreadPoolProxy pool : sSinglePools.values()) {
			pool.shutdown();
		}
		sShortPool = sLongPool = sDownloadPool = sRequestAdPool = sCheckViewPool = null;
		sSinglePools.clear();
	}

	public static class ThreadPoolProxy {
		private final ThreadPoolExecutor mPool;

		ThreadPoolProxy(int size) {
			mPool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			mPool.allowCoreThreadTimeOut(true);
		}

		public void execute(Runnable r) {
			if (r != null) {
				mPool.execute(r);
			}
		}

		void shutdown() {
			mPool.shutdownNow();
		}
	}
}
