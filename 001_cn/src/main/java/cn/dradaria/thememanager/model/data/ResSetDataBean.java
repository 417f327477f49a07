/*
 * Holds one resource set's banner fields and, through the ResSetInfoHolder hooks, writes its id,
 * resource type code and name into a ResSetInfoBean whose category is always the fixed text
 * "banner". The link category, extra object, thumbnail, icon and summary stay only in this bean.
 */
package cn.dradaria.thememanager.model.data;

/**
 * Banner entry for a resource set. Its own setters only set local fields;
 * initResSetInfoBean copies them into the ResSetInfoBean.
 */
public class ResSetDataBean extends ResSetInfoHolder {
	private int resSetId;
	private String resSetName;
	private ThemeDataTypes.ResourceLinkType resSetCategory;
	private ThemeDataTypes.ResourceType resType;
	private Object extra;
	private String thumbUrl;
	private String iconUrl;
	private String summary;

	public ResSetDataBean() {

	}

	public int getResSetId() {
		return resSetId;
	}

	public void setResSetId(int resSetId) {
		this.resSetId = resSetId;
	}

	public void setResSetCategory(ThemeDataTypes.ResourceLinkType resSetCategory) {
		this.resSetCategory = resSetCategory;
	}

	public void setResType(ThemeDataTypes.ResourceType resType) {
		this.resType = resType;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public void setResSetName(String resSetName) {
		this.resSetName = resSetName;
	}

	public String getResSetName() {
		return this.resSetName;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public ThemeDataTypes.ResourceLinkType getResSetCategory() {
		return this.resSetCategory;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public Object getExtra() {
		return this.extra;
	}

	public String getThumbUrl() {
		return this.thumbUrl;
	}

	public ThemeDataTypes.ResourceType getResType() {
		return this.resType;
	}

	@Override
	public void initResSetInfoBean() {
		// The info bean is created only when missing; an existing one is updated in place, so a
		// later call overwrites just its id, type, category and name.
		if (getResSetInfoBean() == null) {
			setResSetInfoBean(new ResSetInfoBean());
		}
		getResSetInfoBean().setResSetId(resSetId);
		// resType must be set before this runs, because getType is called on it directly.
		getResSetInfoBean().setResSetType(resType.getType());
		getResSetInfoBean().setResSetCategory("banner");
		getResSetInfoBean().setResSetName(resSetName);
	}

	@Override
	public void initResWhereInfoBean() {

	}
}
