package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

/**
 * 视频文件数据块, 视频文件按数据块分开传输
 * </p>
 *
 */
public class VideoDataChunk extends Pack implements Serializable {
	private static final long serialVersionUID = -7905300419365071828L;

	private long id;

	private String filename;

	private long size;

	private byte[] data;

	private String md5;

	private long dateTaken;

	private long duration;

	/**
	 * 只带会话ID和请求动作的构造器
	 */
	public VideoDataChunk(long sessionId, Action action) {
		// Leaves every chunk field at its default: data, filename and md5 null; id, size,
		// dateTaken and duration 0.
		super(sessionId, action);
	}

	/**
	 * @param sessionId
	 *            session的Id
	 * @param action
	 *            请求处理的动作
	 */
	public VideoDataChunk(long sessionId, Action action, long id, String filename, long size, byte[] data,
			String md5, long dateTaken, long duration) {
		super(sessionId, action);
		this.id = id;
		this.filename = filename;
		this.size = size;
		this.md5 = md5;
		this.dateTaken = dateTaken;
		this.duration = duration;

		// Data is not null-checked here, so passing null throws NullPointerException at
		// data.length. The copy keeps the caller's later writes out of this chunk.
		this.data = new byte[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		return this.data;
	}

	/**
	 * @return the dateTaken
	 */
	public long getDateTaken() {
		return this.dateTaken;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return this.duration;
	}

	/**
	 * @return the filename
	 */
	public String getFilename() {
		return this.filename;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return this.id;
	}

	/**
	 * @return the md5
	 */
	public String getMD5() {
		return this.md5;
	}

	/**
	 * @return the size
	 */
	public long getSize() {
		return this.size;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(byte[] data) {
		// Unlike the constructor, this stores the caller's array without copying and accepts null.
		// Later writes by the caller show up in this chunk.
		this.data = data;
	}

	/**
	 * @param dateTaken
	 *            the dateTaken to set
	 */
	public void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * @param filename
	 *            the filename to set
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param md5
	 *            the md5 to set
	 */
	public void setMD5(String md5) {
		this.md5 = md5;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(long size) {
		this.size = size;
	}

}
