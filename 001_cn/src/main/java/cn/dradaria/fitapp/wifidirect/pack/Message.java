package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

/**
 * A text message sent over the Wi-Fi Direct channel; the peer answers with a Confirm.
 */
public class Message extends Pack implements Serializable {
	private static final long serialVersionUID = -2790463411950672917L;
	private String message;

	public Message(long sessionId, String message) {
		super(sessionId, Action.SEND_MESSAGE);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
