package cn.dradaria.thememanager.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * Dial detail data. The statistics beans come from ResInfoHolder and are filled by the init
 * methods below.
 */
public class DialInfo extends ResInfoHolder implements Serializable {
	/**
	 * 分类
	 */
	private Category category;

	/**
	 * 设计者信息
	 */
	private Designer designer;

	/**
	 * 公司信息
	 */
	private DeveloperInfo company;

	/**
	 * 下载次数
	 */
	private int downloadNum;

	/**
	 * 表盘ID
	 */
	private int dialId;

	/**
	 * 表盘名称
	 */
	private String dialName;


	/**
	 * tagList is not initialised and stays null until set.
	 */
	private float stars;
	private List<TagInfo> tagList;

	/**
	 * 访问数量
	 */
	private int visitNum;
	private String summary;
	private String description;

	/**
	 * 表盘版本信息
	 */
	private ResVersionInfoBean dialVersion;


	public Category getCategory() {
		return category;
	}

	public DeveloperInfo getCompany() {
		return company;
	}

	public String getDescription() {
		return description;
	}

	public Designer getDesigner() {
		return designer;
	}

	/**
	 * 获取属性downloadNum
	 * 
	 * @return 属性downloadNum
	 */
	public int getDownloadNum() {
		return downloadNum;
	}

	public float getStars() {
		return stars;
	}

	public String getSummary() {
		return summary;
	}

	public List<TagInfo> getTagList() {
		return tagList;
	}

	/**
	 * 获取属性visitNum
	 * 
	 * @return 属性visitNum
	 */
	public int getVisitNum() {
		return visitNum;
	}


	/**
	 * Fills all three statistics beans for the fixed dial topic. Each call overwrites the
	 * position, place and set fields, including values set by earlier callers.
	 */
	public void initDialVersion1StatisticsInfo() {

		if (getResInfoBean() == null) {
			setResInfoBean(new ResInfoBean());
		}

		// An unset dialId is reported as "0".
		getResInfoBean().setResId(String.valueOf(dialId));
		getResInfoBean().setResName(dialName);
		getResInfoBean().setResType(ThemeDataTypes.ResourceType.DIAL.getType());
		// With no version, any version id already in the bean is kept.
		if (dialVersion != null) {
			getResInfoBean().setResVersionId(dialVersion.getVersionId());
		}

		if (getResWhereBean() == null) {
			setResWhereBean(new ResWhereBean());
		}

		// Position is always reset to 0 here.
		getResWhereBean().setPosition(0);
		getResWhereBean().setResWhere("44");

		//表盘固定专题
		if (getResSetInfoBean() == null) {
			setResSetInfoBean(new ResSetInfoBean());
		}
		getResSetInfoBean().setResSetId(1037);
		getResSetInfoBean().setResSetName("表盘固定专题");
		getResSetInfoBean().setResSetCategory("topic");
		getResSetInfoBean().setResSetType(ThemeDataTypes.ResourceType.DIAL.getType());

	}

	/**
	 * Fills only the resource bean and leaves the place and set beans untouched. The first half of
	 * initDialVersion1StatisticsInfo does the same steps, so the two should stay alike.
	 */
	@Override
	public void initResInfoBean() {
		if (getResInfoBean() == null) {
			setResInfoBean(new ResInfoBean());
		}

		getResInfoBean().setResId(String.valueOf(dialId));
		getResInfoBean().setResName(dialName);
		getResInfoBean().setResType(ThemeDataTypes.ResourceType.DIAL.getType());
		if (dialVersion != null) {
			getResInfoBean().setResVersionId(dialVersion.getVersionId());
		}
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * 设置属性company
	 */
	public void setCompany(DeveloperInfo company) {
		this.company = company;
	}

	/**
	 * 设置属性description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 设置属性designer
	 */
	public void setDesigner(Designer designer) {
		this.designer = designer;
	}



	/**
	 * 设置属性downloadNum
	 */
	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}

	/**
	 * 设置属性stars
	 */
	public void setStars(float stars) {
		this.stars = stars;
	}

	/**
	 * 设置属性summary
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * 设置属性tagList
	 */
	public void setTagList(List<TagInfo> tagList) {
		this.tagList = tagList;
	}

	/**
	 * 设置属性visitNum
	 */
	public void setVisitNum(int visitNum) {
		this.visitNum = visitNum;
	}

	public void setDialVersion(ResVersionInfoBean dialVersion) {
		this.dialVersion = dialVersion;
	}

	public ResVersionInfoBean getDialVersion() {
		return dialVersion;
	}

	public int getDialId() {
		return dialId;
	}

	public void setDialId(int dialId) {
		this.dialId = dialId;
	}

	public String getDialName() {
		return dialName;
	}

	public void setDialName(String dialName) {
		this.dialName = dialName;
	}
}
