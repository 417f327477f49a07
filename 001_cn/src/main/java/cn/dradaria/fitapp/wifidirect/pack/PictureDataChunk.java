/*
 * Carries one picture's bytes in memory with its id, file name, size and MD5 string. Both
 * constructors set the action to PICTURE_IN_MEMORY_FILE_TRANSFER_END.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class PictureDataChunk extends Pack implements Serializable{
	private static final long serialVersionUID = -7717198494837132245L;
	private long id;
	private String filename;
	private long size;
	private String md5;
	private byte[] data;

	/**
	 * Leaves id and size at 0 and the other fields null until the setters fill them.
	 */
	public PictureDataChunk(long sessionId){
		super(sessionId, Action.PICTURE_IN_MEMORY_FILE_TRANSFER_END);
	}
	
	/**
	 * Copies data into a fresh array so the caller may reuse its buffer. A null data throws
	 * NullPointerException at data.length. size is stored as passed, not derived from data.length.
	 */
	public PictureDataChunk(long sessionId, long id, String filename, long size, byte[] data, String md5) {
		super(sessionId, Action.PICTURE_IN_MEMORY_FILE_TRANSFER_END);
		this.id = id;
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

	public long getId() {
		return id;
	}
	
	public String getMD5() {
		return md5;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Stores the given array without copying it.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public void setMD5(String MD5) {
		this.md5 = MD5;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
