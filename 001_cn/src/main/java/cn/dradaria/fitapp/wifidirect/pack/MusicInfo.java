/*
 * Describes one music file on top of FileInfo, adding a numeric id, a flag asking for the file's
 * bytes and an optional byte payload.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class MusicInfo extends FileInfo implements Serializable {
	private static final long serialVersionUID = -700086719319508409L;
	private long id;
	private boolean requestData;
	private byte[] data;

	public MusicInfo(long sessionId, Action action, String name,
			String address, String type, long id, Long size, String MD5,
			boolean requestData, byte[] data) {
		super(sessionId, action, name, address, type, size, MD5);
		this.id = id;
		this.requestData = requestData;
		// The bytes are copied only when requestData is true and data is non-null; otherwise data
		// stays null. For example, requestData false with a 10-byte array still leaves data null.
		if (requestData && data != null) {
			this.data = new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, data.length);
		}
	}

	public byte[] getData() {
		return data;
	}

	public long getId() {
		return id;
	}

	public boolean isRequestData() {
		return requestData;
	}

	/**
	 * Stores the array itself, with no copy and no check against requestData.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIsRequestData(boolean requestData) {
		this.requestData = requestData;
	}
}
