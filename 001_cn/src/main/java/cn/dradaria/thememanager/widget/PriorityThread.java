/*
 * Thread that sets its own Android priority to background inside run, which leaves the creating
 * thread's priority unchanged, before running the given Runnable.
 */
package cn.dradaria.thememanager.widget;

public class PriorityThread extends Thread {
    public PriorityThread(Runnable runnable) {
        super(runnable);
    }

    public PriorityThread(Runnable runnable, String threadName) {
        super(runnable, threadName);
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}
