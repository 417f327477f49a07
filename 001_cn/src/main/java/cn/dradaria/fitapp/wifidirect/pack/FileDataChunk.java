/*
 * Carries one slice of file bytes with its file name, size and MD5 string, always under the
 * FILE_TRANSFER_CHUNK action.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class FileDataChunk extends Pack implements Serializable{
	private static final long serialVersionUID = -5398453953208927698L;
	private String filename;
	private int size;
	private String md5;
	private byte[] data;

	/**
	 * Leaves every payload field null or 0, to be filled through the setters.
	 */
	public FileDataChunk(long sessionId){
		super(sessionId, Action.FILE_TRANSFER_CHUNK);
	}
	
	/**
	 * Copies data into a new array, so later changes to the caller's buffer don't reach this
	 * chunk. A null data throws NullPointerException at data.length. The size argument is stored
	 * as given rather than taken from the array.
	 */
	public FileDataChunk(long sessionId, String filename, int size, byte[] data, String md5) {
		super(sessionId, Action.FILE_TRANSFER_CHUNK);
		this.filename = filename;
		this.size = size;
		this.md5 = md5;
		this.data = new byte[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);
	}

	public byte[] getData() {
		return data;
	}

	public String getFilename() {
		return filename;
	}

	public String getMD5() {
		return md5;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Unlike the constructor, this stores the given array itself without copying it.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setMD5(String MD5) {
		this.md5 = MD5;
	}

	public void setSize(int size) {
		this.size = size;
	}
	
}
