package com.zendalia.data.content.raw.transaction;

import com.zendalia.net.HttpTask;
import com.zendalia.net.NetProcessor;

/** One content request: its task runs on its own thread and reports back here, read by the parser. */
public abstract class AsyncRequest<T> implements NetProcessor {
	protected ResponseParser<T> parser;

	protected abstract HttpTask createTask();

	protected abstract ResponseParser<T> createParser();

	public void execute() {
		parser = createParser();
		HttpTask task = createTask();
		task.setProcessor(this);
		task.execute();
	}
}
