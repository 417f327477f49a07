/*
 * Answers a request with a success flag and an optional integer error code. The code stays 0,
 * equal to SUCCESS_CODE, until setErrorCode runs.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class Confirm extends Pack implements Serializable {
	/**
	 * These are the error code values a sender can put in errorCode; this class never checks which
	 * one is set.
	 */
	public static final int ERROR_CODE = -1;
	public static final int SUCCESS_CODE = 0;
	public static final int ERROR_CODE_SPACE_ENOUGH = -1000;
	private static final long serialVersionUID = 4061635776759928187L;
	private boolean isSuccess;
	private int errorCode;

	public Confirm(long sessionId, Action action, boolean isSuccess) {
		super(sessionId, action);
		this.isSuccess = isSuccess;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setErrorCode(int code) {
		this.errorCode = code;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
}
