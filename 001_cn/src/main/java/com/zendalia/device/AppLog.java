package com.zendalia.device;

/** Error codes the data client hands to its callbacks. */
public final class AppLog {
	/** No answer, or an answer that isn't 2xx and carries no error of its own. */
	public static final int ERROR_CODE_REQUEST = -102;
	public static final String ERROR_MSG_REQUEST = "request failed";
	/** An answer whose body can't be read. */
	public static final int ERROR_CODE_PARSE = -103;
	public static final String ERROR_MSG_PARSE = "parse failed";

	private AppLog() {
	}
}
