package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

/**
 * One file as both sides describe it: name, path, content Uri, size and MD5. Base of the app,
 * dial, music, theme and picture packs.
 */
public class FileInfo extends Pack implements Serializable {
	private static final long serialVersionUID = 4113250862365231738L;
	private String name;
	private String path;
	private String uri;
	private long size;
	private String md5;

	public FileInfo(long sessionId, Action action, String name, String path, String uri, long size,
			String md5) {
		super(sessionId, action);
		this.name = name;
		this.path = path;
		this.uri = uri;
		this.size = size;
		this.md5 = md5;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getUri() {
		return uri;
	}

	public long getSize() {
		return size;
	}

	public String getMd5() {
		return md5;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
