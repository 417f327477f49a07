/*
 * Base for upload jobs: a subclass supplies the HttpTask, and execute links it back to this
 * processor. It then either sends the task on a new thread named after it or, when an
 * ErrorReporter is set, hands the task to that reporter instead of sending. isEnabled only
 * delegates to the switch, which defaults to DefaultUploadSwitch; execute itself never consults
 * it.
 */
package com.zendalia.data.upload;

import com.zendalia.net.DefaultUploadSwitch;
import com.zendalia.net.ErrorReporter;
import com.zendalia.net.HttpTask;
import com.zendalia.net.NetProcessor;
import com.zendalia.net.UploadSwitch;

public abstract class UploadProcessor implements NetProcessor {

	protected abstract HttpTask createTask();

	private ErrorReporter listener = null;
	private UploadSwitch checker = new DefaultUploadSwitch();

	public void setChecker(UploadSwitch checker) {
		this.checker = checker;
	}

	public void setListener(ErrorReporter listener) {
		this.listener = listener;
	}

	public void execute() {
		HttpTask task = createTask();
		task.setProcessor(this);

		if (listener == null) {

			startTask(task);
		} else {

			notifyListener(task);
		}
	}

	/**
	 * 
	 * @Description: 判断是否应该发送请求
	 * @return boolean true: 需要发送 false：不需要发送
	 */
	public boolean isEnabled() {
		return checker.isEnabled();
	}

	private void startTask(HttpTask task) {
		Runnable runnable = new TaskRunnable(this, task);
		Thread thread = new Thread(runnable, task.getTaskName());
		thread.start();
	}

	private void notifyListener(HttpTask task) {
		if (listener != null) {
			listener.reportError(task);
		}
	}

}
