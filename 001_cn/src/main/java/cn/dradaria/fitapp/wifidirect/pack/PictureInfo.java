package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

/**
 * 图片文件信息,在{@link FileInfo}的基础上增加了数据字段,包括图片数据,媒体类型, 图片ID号, 缩略图标志, 宽度, 高度
 * </p>
 *
 */
public class PictureInfo extends FileInfo implements Serializable {
	private static final long serialVersionUID = 8072683967259980047L;
	private byte[] data;
	private long id;
	private int mediaType;
	private boolean thumbnail;
	private int width, height;

	/**
	 * @param sessionId  会话ID,唯一标识
	 * @param action  请求动作
	 * @param mediaType  图片媒体类型
	 * @param name  图片名
	 * @param path  图片路径
	 * @param uri URI
	 * @param id  图片ID号
	 * @param size  图片大小
	 * @param md5  MD5校验码
	 * @param thumbnail  缩略图标志
	 * @param width  宽度
	 * @param height   高度
	 * @param data  图片数据
	 */
	public PictureInfo(long sessionId, final Action action, int mediaType, final String name, final String path,
			final String uri, long id, final long size, final String md5, boolean thumbnail, int width, int height,
			byte[] data) {
		super(sessionId, action, name, path, uri, size, md5);
		this.id = id;
		this.mediaType = mediaType;
		this.thumbnail = thumbnail;
		this.width = width;
		this.height = height;

		// A null array leaves data null. A non-null array is copied, so later writes by the caller
		// do not reach this object.
		if (data != null) {
			this.data = new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, data.length);
		}
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		// Returns the internal array itself, so writes through it change this object's data.
		return this.data;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return this.height;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return this.id;
	}

	/**
	 * @return the mediaType
	 */
	public int getMediaType() {
		return this.mediaType;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * @return the thumbnail
	 */
	public boolean isThumbnail() {
		return this.thumbnail;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(byte[] data) {
		// Null is ignored here, so setData(null) keeps the previous data instead of clearing it.
		if (data != null) {
			this.data = new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, data.length);
		}
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;

	}

	/**
	 * @param mediaType the mediaType to set
	 */
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * @param thumbnail
	 *            the thumbnail to set
	 */
	public void setThumbnail(boolean thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}
}
