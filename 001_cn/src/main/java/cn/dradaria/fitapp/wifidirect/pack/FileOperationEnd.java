package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

/**
 * Closing pack of a file operation or a disconnect, with its result. An End, so it releases the request's listener.
 */
public class FileOperationEnd extends End implements Serializable {
	private static final long serialVersionUID = 1640325914302471390L;
	private boolean success;

	public FileOperationEnd(long sessionId, Action action, boolean success) {
		super(sessionId, action);
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
