package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

/**
 * 视频文件信息,在{@link PictureInfo}的基础上增加了{@link VideoInfo}特有的信息数据: 日期时间, 持续时间
 * </p>
 *
 */
public class VideoInfo extends PictureInfo implements Serializable {
	private static final long serialVersionUID = 3315416278388776308L;
	/**
	 * Shadows the private id in PictureInfo. getId and setId are overridden to use this field, so
	 * the PictureInfo copy is set only by the constructor.
	 */
	private long id;

	private long dateTaken;
	private long duration;

	/**
	 * @param sessionId  会话ID,唯一标识
	 * @param action  请求动作
	 * @param mediaType  多媒体类型
	 * @param name 文件名
	 * @param path 文件路径
	 * @param uri  URI
	 * @param id   文件id
	 * @param size 文件大小
	 * @param md5  图片MD5校验码
	 * @param thumbnail  缩略图标志
	 * @param width      文件的宽度
	 * @param height  文件的高度
	 * @param data 图片数据
	 */
	public VideoInfo(long sessionId, final Action action, int mediaType, final String name,
			final String path, final String uri, long id, final long size, final String md5,
			boolean thumbnail, int width, int height, byte[] data) {
		super(sessionId, action, mediaType, name, path, uri, id, size, md5, thumbnail, width,
				height, data);
		// Both id fields start equal here. After setId only this one changes.
		this.id = id;
	}

	/**
	 * @param info VideoInfo的基类PictureInfo信息
	 * @param dateTaken 日期时间
	 * @param duration 视频持续时间
	 */
	public VideoInfo(PictureInfo info, long dateTaken, long duration) {
		// PictureInfo's constructor copies info's data again, so the new object never shares that
		// array with info.
		this(info.getSessionId(), info.getAction(), info.getMediaType(), info.getName(), info
				.getPath(), info.getUri(), info.getId(), info.getSize(), info.getMd5(), info
				.isThumbnail(), info.getWidth(), info.getHeight(), info.getData());
		// These are set only by this constructor. The other constructor leaves dateTaken and
		// duration at 0.
		this.dateTaken = dateTaken;
		this.duration = duration;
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
	 * @return the id
	 */
	@Override
	public long getId() {
		// Reads the shadowing field, not the id held by PictureInfo.
		return this.id;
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
	 * @param id
	 *            the id to set
	 */
	@Override
	public void setId(long id) {
		this.id = id;
	}

}
