/*
 * Creates BackgroundThread instances named "BackgroundThread #1", "#2" and so on. The atomic
 * counter keeps names unique across concurrent calls on one factory.
 */
package cn.dradaria.wear.utils.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂类
 */
public class BackgroundThreadFactory implements ThreadFactory{
	private final AtomicInteger threadNumber = new AtomicInteger(1);


	@Override
	public Thread newThread(Runnable runnable) {
		return new BackgroundThread( runnable,"BackgroundThread #"+ threadNumber.getAndIncrement());
	}
}
