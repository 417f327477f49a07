package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

/**
 * 主题文件信息, 在{@link FileInfo}的基础上增加了主题名称相关信息
 * </p>
 */
public class ThemeInfo extends FileInfo implements Serializable {
	/**
	 * Changing this value makes ThemeInfo objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 8126717535284691852L;
	private String themeName;

	/**
	 * @param sessionId  会话ID,唯一标识
	 * @param action  请求动作
	 * @param name 文件名
	 * @param path 文件路径
	 * @param uri  URI
	 * @param size 文件大小
	 * @param md5  MD5校验码
	 * @param themeName 主题名称
	 */
	public ThemeInfo(long sessionId, Action action, String name, String path, String uri, Long size, String md5,
			String themeName) {
		super(sessionId, action, name, path, uri, size, md5);
		// The theme name is stored as given. Neither the constructor nor the setter rejects null.
		this.themeName = themeName;
	}

	/**
	 * @return the themeName
	 */
	public String getThemeName() {
		return themeName;
	}

	/**
	 * @param themeName
	 *            the themeName to set
	 */
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

}
