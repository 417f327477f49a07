package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

/**
 * Closing pack of a dial operation, with its result. An End, so it releases the request's listener.
 */
public class DialOperationEnd extends End implements Serializable {
	private static final long serialVersionUID = -2244609812730914451L;
	private boolean success;

	public DialOperationEnd(long sessionId, Action action, boolean success) {
		super(sessionId, action);
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
