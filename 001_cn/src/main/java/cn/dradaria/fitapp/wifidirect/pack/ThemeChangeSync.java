package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

/**
 * Tells the peer that its theme list changed;
 * echoed back with the _END action.
 */
public class ThemeChangeSync extends End implements Serializable {
	private static final long serialVersionUID = 3395120872941237105L;

	public ThemeChangeSync(long sessionId, Action action) {
		super(sessionId, action);
	}
}
