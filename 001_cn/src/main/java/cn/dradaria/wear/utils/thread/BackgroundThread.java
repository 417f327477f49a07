/*
 * Thread that lowers its own priority to Android's background level as it starts running, then
 * runs the supplied Runnable.
 */
package cn.dradaria.wear.utils.thread;

/**
 * @brief android background thread, priority is THREAD_PRIORITY_BACKGROUND
 */

public class BackgroundThread extends Thread {

	public BackgroundThread(Runnable runnable) {
		super(runnable);
	}

	public BackgroundThread(Runnable runnable, String name) {
		super(runnable, name);
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		super.run();
	}
}
