/*
 * Describes one dial resource stored on the device: server identifiers, title and name, author,
 * version, file location and checksums, import time, display priority, hue and a transferred flag.
 * Most setters return this for chaining, but setName and setTransferred return nothing.
 * initResInfoBean maps the dial into the inherited ResInfoBean and ResWhereBean, creating each on
 * first use.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

public class LocalDial extends ResSortableBean implements Serializable {
    /**
     * Integer values 0 and 1 for the transfer state; inside this class the state itself is held by
     * the boolean transferred.
     */
    public static final int NOT_TRANSFERRED = 0;
    public static final int TRANSFERRED = 1;

    /**
     * id is separate from dialId; only dialId is reported as the resource id in initResInfoBean.
     */
    private int id;
	private int dialId;
	private String title;
	private String name;
	private String description;
	private String authorId;
	private String author;
	private int dialVersionId;

	private String filePath;
	private String fileMD5;
	private long fileSize;
	private long importTime;

	private int displayPriority;

	private float hue;
	private String sourceMD5;

    private boolean transferred;

	public String getAuthor() {
		return author;
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getDescription() {
		return description;
	}

	public int getDialId() {
		return dialId;
	}

	public int getDialVersionId() {
		return dialVersionId;
	}

	public int getDisplayPriority() {
		return displayPriority;
	}

	public String getFileMD5() {
		return fileMD5;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public float getHue() {
		return hue;
	}

	public int getId() {
		return id;
	}

	public long getImportTime() {
		return importTime;
	}

	public String getName() {
		return name;
	}

	public String getSourceMD5() {
		return sourceMD5;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Joins title and authorId with no separator. For example, "Ocean" and "7" give "Ocean7", and
	 * a null part is written as "null".
	 */
	public String getUniqueFlag() {
		return title + authorId;
	}

	/**
	 * Creates the ResInfoBean and ResWhereBean only when they are absent, then overwrites their
	 * fields: the id is dialId as text (88 becomes "88"), the name is title, and the type is
	 * ResourceType.DIAL. As in LocalAod, the where bean always gets position 0 and the fixed value
	 * "29".
	 */
	@Override
	public void initResInfoBean() {
		if (null == getResInfoBean()) {
			setResInfoBean(new ResInfoBean());
		}
		getResInfoBean().setResId(String.valueOf(dialId));
		getResInfoBean().setResName(title);
		getResInfoBean().setResType(ResourceType.DIAL.getType());
		getResInfoBean().setResVersionId(dialVersionId);
		if (null == getResWhereBean()) {
			setResWhereBean(new ResWhereBean());
		}
		getResWhereBean().setPosition(0);
		getResWhereBean().setResWhere("29");
	}

    public boolean isTransferred() {
        return transferred;
    }

    /**
     * Returns this so calls chain, e.g. new LocalDial().setDialId(5).setTitle("Ocean"); setName
     * and setTransferred end a chain because they return void.
     */
    public LocalDial setAuthor(String author) {
		this.author = author;
		return this;
	}

	public LocalDial setAuthorId(String authorId) {
		this.authorId = authorId;
		return this;
	}

	public LocalDial setDescription(String description) {
		this.description = description;
		return this;
	}

	public LocalDial setDialId(int dialId) {
		this.dialId = dialId;
		return this;
	}

	public LocalDial setDialVersionId(int dialVersionId) {
		this.dialVersionId = dialVersionId;
		return this;
	}

	public LocalDial setDisplayPriority(int displayPriority) {
		this.displayPriority = displayPriority;
		return this;
	}

	public LocalDial setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
		return this;
	}

	public LocalDial setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}

	public LocalDial setFileSize(long fileSize) {
		this.fileSize = fileSize;
		return this;
	}

	public LocalDial setHue(float hue) {
		this.hue = hue;
		return this;
	}

	public LocalDial setId(int id) {
		this.id = id;
		return this;
	}

	public LocalDial setImportTime(long importTime) {
		this.importTime = importTime;
		return this;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LocalDial setSourceMD5(String sourceMD5) {
		this.sourceMD5 = sourceMD5;
		return this;
	}

	public LocalDial setTitle(String title) {
		this.title = title;
		return this;
	}

    public void setTransferred(boolean transferred) {
        this.transferred = transferred;
    }

    /**
     * Prints the descriptive fields with String values in single quotes; filePath and transferred
     * are not included.
     */
    @Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("LocalDial{");
		sb.append("id=").append(id);
		sb.append(", dialId=").append(dialId);
		sb.append(", title='").append(title).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append(", description='").append(description).append('\'');
		sb.append(", authorId='").append(authorId).append('\'');
		sb.append(", author='").append(author).append('\'');
		sb.append(", dialVersionId=").append(dialVersionId);
		sb.append(", fileMD5='").append(fileMD5).append('\'');
		sb.append(", fileSize=").append(fileSize);
		sb.append(", importTime=").append(importTime);
		sb.append(", displayPriority=").append(displayPriority);
		sb.append(", hue=").append(hue);
		sb.append(", sourceMD5='").append(sourceMD5).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
