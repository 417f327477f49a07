/*
 * Base for messages that close an operation, holding an optional result Pack beside the action.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class End extends Pack implements Serializable{
	private static final long serialVersionUID = 8908711199447289699L;
	/**
	 * This is separate from Pack's private action field. End's setAction updates only this copy,
	 * and End's getAction reads it.
	 */
	private Action action;
	private Pack result;

	public End(long sessionId, Action action) {
		super(sessionId, action);
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	public Pack getResult() {
		return result;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public void setResult(Pack result) {
		this.result = result;
	}

}
