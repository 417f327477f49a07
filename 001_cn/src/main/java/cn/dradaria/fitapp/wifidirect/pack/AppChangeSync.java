/*
 * Carries three app lists (added, deleted and updated) inside an End-type message, tagged with the
 * session id and action given to the constructor. The lists start null and are set separately, so
 * a reader must handle any of them being absent.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;
import java.util.ArrayList;

public class AppChangeSync extends End implements Serializable {
	private static final long serialVersionUID = -4627472502200657258L;
	private ArrayList<AppInfo> addedAppInfoList;
	private ArrayList<AppInfo> deletedAppInfoList;
	private ArrayList<AppInfo> updatedAppInfoList;
	
	/**
	 * Only passes the session and action up; each list stays null until its setter runs.
	 */
	public AppChangeSync(long sessionId, Action action) {
		super(sessionId, action);
	}

	public ArrayList<AppInfo> getAddedAppInfoList() {
		return addedAppInfoList;
	}
	
	public ArrayList<AppInfo> getDeletedAppInfoList() {
		return deletedAppInfoList;
	}
	
	public ArrayList<AppInfo> getUpdatedAppInfoList() {
		return updatedAppInfoList;
	}

	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show
	 * through this object.
	 */
	public void setAddedAppInfoList(ArrayList<AppInfo> addedAppInfoList) {
		this.addedAppInfoList = addedAppInfoList;
	}
	
	public void setDeletedAppInfoList(ArrayList<AppInfo> deletedAppInfoList) {
		this.deletedAppInfoList = deletedAppInfoList;
	}
	
	public void setUpdatedAppInfoList(ArrayList<AppInfo> updatedAppInfoList) {
		this.updatedAppInfoList = updatedAppInfoList;
	}
	
}
