/*
 * Checked exception thrown by the utilities here for a missing file, an unparsable archive or a
 * non-200 HTTP response.
 */
package com.alibaba.wlc.common.exception;

public class WlcException extends Exception {

	public WlcException() {
		super();
	}

	public WlcException(String detailMessage) {
		super(detailMessage);
	}

	public WlcException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public WlcException(Throwable throwable) {
		super(throwable);
	}

}
