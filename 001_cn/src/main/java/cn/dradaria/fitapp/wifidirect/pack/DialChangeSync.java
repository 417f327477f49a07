package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

/**
 * Tells the peer that its dial list changed;
 * echoed back with the _END action.
 */
public class DialChangeSync extends End implements Serializable {
	private static final long serialVersionUID = -5121458793365528011L;

	public DialChangeSync(long sessionId, Action action) {
		super(sessionId, action);
	}
}
