package com.zendalia.net;

/** Takes a task in place of sending it (e.g. to report it later). */
public interface ErrorReporter {
	void reportError(HttpTask task);
}
