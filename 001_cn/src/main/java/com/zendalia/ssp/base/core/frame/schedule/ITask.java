package com.zendalia.ssp.base.core.frame.schedule;

/** A named job for a {@link TaskManager}. */
public interface ITask extends Runnable {

	/** What a TaskManager does with a task whose name is already queued. */
	enum LaunchMode {
		/** Queue it beside the other. */
		ADD_NEW,
		/** Drop the queued one. */
		REPLACE_OLD
	}

	String getName();

	LaunchMode getLaunchMode();
}
