/*
 * Requests files by a set of file suffixes and is always tagged FILE_TRANSFER_BEGIN. The suffix
 * array is kept and returned by reference, so edits made on either side are shared.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class MultipleFileInfoByFileSuffix extends Pack implements Serializable {
	private static final long serialVersionUID = 3549843497680210000L;
	private String[] fileSuffix;

	public MultipleFileInfoByFileSuffix(long sessionId, String[] fileSuffix) {
		super(sessionId, Action.FILE_TRANSFER_BEGIN);
		this.fileSuffix = fileSuffix;
	}

	public String[] getFileSuffix() {
		return fileSuffix;
	}

}
