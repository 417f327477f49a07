/*
 * Reports whether a file operation of a given FileOperationType, DELETE or PATCH, succeeded, keyed
 * by session and action. Both values are set in the constructor and can be replaced later.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class FileOperationResult extends Pack implements Serializable {
	private static final long serialVersionUID = -1556718470589665920L;
	private FileOperationType type;
	private boolean isSuccess;

	public FileOperationResult(long sessionId, Action action,
			FileOperationType type, boolean isSuccess) {
		super(sessionId, action);
		this.type = type;
		this.isSuccess = isSuccess;
	}

	public FileOperationType getType() {
		return type;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public void setType(FileOperationType type) {
		this.type = type;
	}

}
