/*
 * Runnable that calls send on one HttpTask; the stored processor is never read by run.
 */
package com.zendalia.data.upload;

import com.zendalia.net.HttpTask;

class TaskRunnable implements Runnable {

	final HttpTask task;
	final UploadProcessor processor;

	TaskRunnable(UploadProcessor processor, HttpTask task) {
		this.processor = processor;
		this.task = task;
	}

	@Override
	public void run() {
		task.send();
	}

}
