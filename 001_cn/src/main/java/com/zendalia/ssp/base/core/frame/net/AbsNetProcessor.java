/*
 * Base for request processors: process() asks the subclass for a task, makes itself that task's
 * listener and then queues the task.
 */
package com.zendalia.ssp.base.core.frame.net;

import com.zendalia.ssp.base.core.download.DownloadProcessor;
import com.zendalia.ssp.base.core.frame.schedule.TaskManager;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.request.ad.RequestAdProcessor;
import com.zendalia.ssp.base.utils.LogUtils;

public abstract class AbsNetProcessor implements NetTaskListener {

	protected abstract AbsNetTask createNetTask();

	private TaskManager mTaskManager = null;

	public void process() {
		AbsNetTask task = createNetTask();
		LogUtils.d(task.getName() + "  start process");
		task.setListener(this);
		// A TaskManager set through setNetTaskManager before process() takes precedence. Otherwise
		// the pool is chosen by the processor's runtime class, which keeps download and ad-request
		// processors off the shared long pool.
		if (mTaskManager != null) {
			mTaskManager.addTask(task);
		} else {

			if (this instanceof DownloadProcessor) {
				LogUtils.d("当前任务是下载任务");
				ThreadManager.getDownloadPool().execute(task);
				return;
			} else if (this instanceof RequestAdProcessor) {
				LogUtils.d("当前任务是请求广告");
				ThreadManager.getRequestAdPool().execute(task);
				return;
			}

			ThreadManager.getLongPool().execute(task);
		}
	}

	public void setNetTaskManager(TaskManager manager) {
		this.mTaskManager = manager;
	}

}
