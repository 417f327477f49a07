/*
 * Display and filter state for one resource entry: an int source code, a download status, title,
 * description and thumbnail URL, plus show-in-list, locked, cached, visible and enabled flags. The
 * three is*Source checks read resSource as 0, 1 or 2, and any other value makes all three false.
 */
package cn.dradaria.thememanager.model.data;

public class ResFilterBean {
	private int resSource;
	private ThemeDataTypes.DownloadStatus detailType;
	/**
	 * Entries start shown in lists; every other flag starts false.
	 */
	private boolean showInList = true;
	private boolean locked;
	private boolean cached;
	private String resTitle;

	private String desc;
	private String thumbUrl;

	private boolean visible;
	private boolean enabled;

	public void setResSource(int resSource) {
		this.resSource = resSource;
	}

	/**
	 * The download status passed in is kept in detailType and read back through getResWhereBean.
	 */
	public void setResWhereBean(ThemeDataTypes.DownloadStatus resWhere) {
		this.detailType = resWhere;
	}

	public void setResTitle(String resTitle) {
		this.resTitle = resTitle;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	/**
	 * Example: a resSource of 2 makes isPredefinedSource true and both isDefaultSource and
	 * isNoSource false.
	 */
	public boolean isDefaultSource() {
		return 1 == this.resSource;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isPredefinedSource() {
		return 2 == this.resSource;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isNoSource() {
		return this.resSource == 0;
	}

	public int getResSource() {
		return this.resSource;
	}

	public void setShowInList(boolean showInList) {
		this.showInList = showInList;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isCached() {
		return this.cached;
	}

	public ThemeDataTypes.DownloadStatus getResWhereBean() {
		return this.detailType;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public String getThumbUrl() {
		return this.thumbUrl;
	}

	public String getDesc() {
		return this.desc;
	}

	public boolean isShowInList() {
		return this.showInList;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public String getResTitle() {
		return this.resTitle;
	}
}
