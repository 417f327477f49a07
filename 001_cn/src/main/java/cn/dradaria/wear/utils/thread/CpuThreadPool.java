package cn.dradaria.wear.utils.thread;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 根据cpu核心数创建线程池
 */
public class CpuThreadPool extends ThreadPoolExecutor {
	/**
	 * Volatile is required for the double-checked locking in getInstance() to publish a fully
	 * built pool.
	 */
	private volatile static CpuThreadPool instance;
	/**
	 * Core size equals the CPU count, as the unbounded queue keeps the pool from growing past its core size.
	 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	//核心线程数确定为cpu核心数
	private static final int CORE_POOL_SIZE = CPU_COUNT;
	//线程池最大容量为cpu核心数
	private static final int MAX_POOL_SIZE = CPU_COUNT;

	private CpuThreadPool() {
		super(CORE_POOL_SIZE, MAX_POOL_SIZE, 1L, TimeUnit.MILLISECONDS,
				new LinkedBlockingDeque(),
				new BackgroundThreadFactory()
				);
	}

	public static CpuThreadPool getInstance() {
		if (instance == null) {
			// Locks on FixedThreadPool.class, so both pools' first creation shares one lock.
			synchronized (FixedThreadPool.class) {
				if (instance == null) {
					instance = new CpuThreadPool();
				}
			}
		}
		return instance;
	}
}
