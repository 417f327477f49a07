package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

/**
 * Closing pack of a theme operation, with its result. An End, so it releases the request's listener.
 */
public class ThemeOperationEnd extends End implements Serializable {
	private static final long serialVersionUID = 7386002147405522394L;
	private boolean success;

	public ThemeOperationEnd(long sessionId, Action action, boolean success) {
		super(sessionId, action);
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
