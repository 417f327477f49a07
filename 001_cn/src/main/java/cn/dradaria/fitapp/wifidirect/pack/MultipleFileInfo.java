/*
 * Holds a list of FileInfo entries for one session and action.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultipleFileInfo extends Pack implements Serializable{
	private static final long serialVersionUID = -5755474210459992162L;
	private List<FileInfo> fileInfoList;
	/**
	 * Reads only filenameList's size, which it uses as the initial capacity. The list starts empty
	 * and getFileInfoList returns it, so callers add entries through it. A null filenameList
	 * throws NullPointerException.
	 */
	public MultipleFileInfo(long sessionId, Action action,
			ArrayList<String> filenameList) {
		super(sessionId, action);
		fileInfoList = new ArrayList<FileInfo>(filenameList.size());
	}

	public List<FileInfo> getFileInfoList() {
		return fileInfoList;
	}

}
