/*
 * Holder for a task name and version, both set only through the two-argument constructor and left
 * null by the no-argument one.
 */
package com.alibaba.wlc.common.model;

import java.util.concurrent.ThreadPoolExecutor;

public class TaskInfo {

	private String name = null;
	private String version = null;
	private ThreadPoolExecutor executor = null;

	public TaskInfo() {
	}

	public TaskInfo(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public ThreadPoolExecutor getExecutor() {
		return this.executor;
	}

	public String getName() {
		return this.name;
	}

	public String getVersion() {
		return this.version;
	}
}
