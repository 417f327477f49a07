/*
 * Holds a list of DialInfo entries as an End message. The list is null until setDialInfoList
 * stores a reference to the caller's list.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;
import java.util.ArrayList;

public class MultipleDialInfo extends End implements Serializable {
	private static final long serialVersionUID = 4353928030036055347L;
	
	private ArrayList<DialInfo> dialInfoList;
	
	public MultipleDialInfo(long sessionId, Action action) {
		super(sessionId, action);
	}

	public ArrayList<DialInfo> getDialInfoList() {
		return dialInfoList;
	}

	public void setDialInfoList(ArrayList<DialInfo> dialInfoList) {
		this.dialInfoList = dialInfoList;
	}
	
}
