/*
 * Describes one dial file: FileInfo's file data plus a dial name that is set at construction and
 * can be replaced with setDialName.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class DialInfo extends FileInfo implements Serializable {

	private static final long serialVersionUID = -8832102386477039134L;
	
	private String dialName;
	
	/**
	 * The first seven arguments are handed to FileInfo unchanged; only dialName is kept here.
	 */
	public DialInfo(long sessionId, Action action, String fileName, String filePath, String fileSuffix, Long fileSize, String mimeType, String dialName) {
		super(sessionId, action, fileName, filePath, fileSuffix, fileSize, mimeType);
		this.dialName = dialName;
	}

	public String getDialName() {
		return dialName;
	}

	public void setDialName(String dialName) {
		this.dialName = dialName;
	}

}
