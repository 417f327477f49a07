/*
 * Describes one AOD resource stored on the device: its server identifiers, titles, author, style
 * settings, file location and checksums, import time, display priority and hue. Every setter
 * returns this, so an instance can be built in one chained expression. initResInfoBean copies
 * aodId, titleCn, the AOD type and aodVersionId into the ResInfoBean and ResWhereBean inherited
 * from ResSortableBean, creating those beans on first use.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

public class LocalAod extends ResSortableBean implements Serializable{
	/**
	 * id and aodId are separate values: initResInfoBean reports aodId as the resource id, while id
	 * is only read and written through getId and setId.
	 */
	private int id;
	private int aodId;
	private String title;
	private String titleCn;
	private String description;
	private String authorId;
	private String author;
	private int aodType;
	private int aodStyle;
	private int aodTimeSetting;
	private int aodVersionId;

	private String filePath;
	private String fileMD5;
	private long fileSize;
	private long importTime;

	private int displayPriority;

	private float hue;
	private String sourceMD5;

	public int getAodId() {
		return aodId;
	}

	public int getAodStyle() {
		return aodStyle;
	}

	public int getAodTimeSetting() {
		return aodTimeSetting;
	}

	public int getAodType() {
		return aodType;
	}

	public int getAodVersionId() {
		return aodVersionId;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getDescription() {
		return description;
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

	public String getSourceMD5() {
		return sourceMD5;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleCn() {
		return titleCn;
	}

	/**
	 * Joins the two parts with no separator. For example, title "Moon" and authorId "42" give
	 * "Moon42". A null part becomes the text "null", so a null title with "42" gives "null42".
	 */
	public String getUniqueFlag() {
		return title + authorId;
	}

	/**
	 * Fills the inherited ResInfoBean and ResWhereBean, creating each one only when it is absent,
	 * so an existing instance is updated in place. The resource name comes from titleCn rather
	 * than title, and the id is aodId as text, so 1057 becomes "1057".
	 */
	@Override
	public void initResInfoBean() {
		if (null == getResInfoBean()) {
			setResInfoBean(new ResInfoBean());
		}

		getResInfoBean().setResId(String.valueOf(aodId));
		getResInfoBean().setResName(titleCn);
		getResInfoBean().setResType(ResourceType.AOD.getType());
		getResInfoBean().setResVersionId(aodVersionId);

		if (null == getResWhereBean()) {
			setResWhereBean(new ResWhereBean());
		}

		// On every call the position is reset to 0 and the where value to the fixed "29",
		// overwriting any earlier values.
		getResWhereBean().setPosition(0);
		getResWhereBean().setResWhere("29");
	}

	/**
	 * Each setter returns this so calls chain, e.g. new LocalAod().setAodId(3).setTitle("Moon").
	 */
	public LocalAod setAodId(int aodId) {
		this.aodId = aodId;
		return this;
	}

	public LocalAod setAodStyle(int aodStyle) {
		this.aodStyle = aodStyle;
		return this;
	}

	public LocalAod setAodTimeSetting(int aodTimeSetting) {
		this.aodTimeSetting = aodTimeSetting;
		return this;
	}

	public LocalAod setAodType(int aodType) {
		this.aodType = aodType;
		return this;
	}

	public LocalAod setAodVersionId(int aodVersionId) {
		this.aodVersionId = aodVersionId;
		return this;
	}

	public LocalAod setAuthor(String author) {
		this.author = author;
		return this;
	}

	public LocalAod setAuthorId(String authorId) {
		this.authorId = authorId;
		return this;
	}

	public LocalAod setDescription(String description) {
		this.description = description;
		return this;
	}

	public LocalAod setDisplayPriority(int displayPriority) {
		this.displayPriority = displayPriority;
		return this;
	}

	public LocalAod setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
		return this;
	}

	public LocalAod setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}

	public LocalAod setFileSize(long fileSize) {
		this.fileSize = fileSize;
		return this;
	}

	public LocalAod setHue(float hue) {
		this.hue = hue;
		return this;
	}

	public LocalAod setId(int id) {
		this.id = id;
		return this;
	}

	public LocalAod setImportTime(long importTime) {
		this.importTime = importTime;
		return this;
	}

	public LocalAod setSourceMD5(String sourceMD5) {
		this.sourceMD5 = sourceMD5;
		return this;
	}

	public LocalAod setTitle(String title) {
		this.title = title;
		return this;
	}

	public LocalAod setTitleCn(String titleCn) {
		this.titleCn = titleCn;
		return this;
	}

	/**
	 * Lists every field in declaration order; String fields are wrapped in single quotes and null
	 * values appear as null.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("LocalAod{");
		sb.append("id=").append(id);
		sb.append(", aodId=").append(aodId);
		sb.append(", title='").append(title).append('\'');
		sb.append(", titleCn='").append(titleCn).append('\'');
		sb.append(", description='").append(description).append('\'');
		sb.append(", authorId='").append(authorId).append('\'');
		sb.append(", author='").append(author).append('\'');
		sb.append(", aodType=").append(aodType);
		sb.append(", aodStyle=").append(aodStyle);
		sb.append(", aodTimeSetting=").append(aodTimeSetting);
		sb.append(", aodVersionId=").append(aodVersionId);
		sb.append(", filePath='").append(filePath).append('\'');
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
