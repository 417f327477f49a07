package com.zendalia.ssp.base.core.frame.schedule;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs its tasks one after another on a pool thread; a task in REPLACE_OLD mode takes the place
 * of a waiting task of the same name.
 */
public class TaskManager {
	private final LinkedList<ITask> mQueue = new LinkedList<ITask>();
	private boolean mRunning;

	public void addTask(ITask task) {
		synchronized (mQueue) {
			if (task.getLaunchMode() == ITask.LaunchMode.REPLACE_OLD) {
				for (Iterator<ITask> it = mQueue.iterator(); it.hasNext();) {
					if (task.getName().equals(it.next().getName())) {
						it.remove();
					}
				}
			}
			mQueue.add(task);
			if (mRunning) {
				return;
			}
			mRunning = true;
		}
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					ITask next;
					synchronized (mQueue) {
						next = mQueue.poll();
						if (next == null) {
							mRunning = false;
							return;
						}
					}
					try {
						next.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
