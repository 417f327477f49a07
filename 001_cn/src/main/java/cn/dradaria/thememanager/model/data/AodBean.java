/*
 * Holds one AOD resource's catalogue details (texts, counters, rating, category, designer,
 * developer, tags, version) and fills the three statistics beans it inherits from ResInfoHolder
 * from those details. Setters return the same instance, so fields can be set in one chain. Both
 * init methods read aodId, aodName and aodVersion, so they must run after those are set. Otherwise
 * the beans get defaults: an unset aodId gives the id "0", and an unset name stays null.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;
import java.util.List;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

public class AodBean extends ResInfoHolder implements Serializable {
    private int aodId;

    private String aodName;

    private String description;

    private String summary;

    private int downloadNum;

    private int visitNum;

    private float stars;

    private Category category;

    /*设计者*/
    private Designer designer;

    /*开发者*/
    private DeveloperInfo company;

    private List<TagInfo> tagList;

    /**
     * Version detail, which may be null. In that case the statistics beans get no version id and
     * getAodVersion hands back a fresh empty bean.
     */
    private ResDetailInfoBean aodVersion;

    public int getAodId() {
        return aodId;
    }

    public String getAodName() {
        return aodName;
    }

    /**
     * Returns a new empty ResDetailInfoBean when no version is set, so callers never get null.
     * Changes made to that placeholder are not kept, because it is never assigned to aodVersion.
     */
    public ResDetailInfoBean getAodVersion() {
        if (aodVersion != null) {
            return aodVersion;
        }
        return new ResDetailInfoBean();
    }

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

    public int getVisitNum() {
        return visitNum;
    }

    /**
     * Fills all three inherited beans and creates any that is null. Only the resource info comes
     * from this bean; the where and set info are fixed constants, so every AOD reports the same
     * set.
     */
    public void initAodVersion1StatisticsInfo() {
        if (getResInfoBean() == null) {
            setResInfoBean(new ResInfoBean());
        }
        getResInfoBean().setResId(String.valueOf(aodId));
        getResInfoBean().setResName(aodName);
        getResInfoBean().setResType(ResourceType.AOD.getType());
        // With no version the version id is left untouched, so a value set earlier on a reused
        // ResInfoBean survives.
        if (aodVersion != null) {
            getResInfoBean().setResVersionId(aodVersion.getVersionId());
        }

        if (getResWhereBean() == null) {
            setResWhereBean(new ResWhereBean());
        }
        // Position 0 and the fixed source overwrite whatever the where bean held before.
        getResWhereBean().setPosition(0);
        getResWhereBean().setResWhere("37");

        if (getResSetInfoBean() == null) {
            setResSetInfoBean(new ResSetInfoBean());
        }
        // These constants overwrite any set info assigned earlier, and the set type matches the
        // resource type written above.
        getResSetInfoBean().setResSetId(725);
        getResSetInfoBean().setResSetName("Aod\u7184\u5c4f\u56fa\u5b9a\u4e13\u9898");
        getResSetInfoBean().setResSetCategory("topic");
        getResSetInfoBean().setResSetType(ResourceType.AOD.getType());
    }

    /**
     * Fills resource info the same way as the first part of initAodVersion1StatisticsInfo but
     * leaves the where and set beans untouched. For example, aodId 12 with a null name gives resId
     * "12" and resName null.
     */
    @Override
    public void initResInfoBean() {
        if (getResInfoBean() == null) {
            setResInfoBean(new ResInfoBean());
        }
        getResInfoBean().setResId(String.valueOf(aodId));
        getResInfoBean().setResName(aodName);
        getResInfoBean().setResType(ResourceType.AOD.getType());
        if (aodVersion != null) {
            getResInfoBean().setResVersionId(aodVersion.getVersionId());
        }
    }

    public AodBean setAodId(int aodId) {
        this.aodId = aodId;
        return this;
    }

    public AodBean setAodName(String aodName) {
        this.aodName = aodName;
        return this;
    }

    public AodBean setAodVersion(ResDetailInfoBean versionInfo) {
        this.aodVersion = versionInfo;
        return this;
    }

    public AodBean setCategory(Category category) {
        this.category = category;
        return this;
    }

    public AodBean setCompany(DeveloperInfo company) {
        this.company = company;
        return this;
    }

    public AodBean setDescription(String description) {
        this.description = description;
        return this;
    }

    public AodBean setDesigner(Designer designer) {
        this.designer = designer;
        return this;
    }

    public AodBean setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
        return this;
    }

    public AodBean setStars(float stars) {
        this.stars = stars;
        return this;
    }

    public AodBean setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public AodBean setTagList(List<TagInfo> tagList) {
        this.tagList = tagList;
        return this;
    }

    public AodBean setVisitNum(int visitNum) {
        this.visitNum = visitNum;
        return this;
    }

    /**
     * Calls toString on the three inherited beans, so all three must exist before this is used, as
     * initAodVersion1StatisticsInfo ensures.
     */
    @Override
    public String toString() {
        return "AodBean{" +
                "aodId=" + aodId +
                ", aodName='" + aodName + '\'' +
                ", description='" + description + '\'' +
                ", summary='" + summary + '\'' +
                ", downloadNum=" + downloadNum +
                ", visitNum=" + visitNum +
                ", stars=" + stars +
                ", category=" + category +
                ", designer=" + designer +
                ", company=" + company +
                ", tagList=" + tagList +
                ", aodVersion=" + aodVersion +
                ", ResInfoBean=" + getResInfoBean().toString() +
                ", ResSetInfoBean=" + getResSetInfoBean().toString() +
                ", ResWhereBean=" + getResWhereBean().toString() +
                '}';
    }
}
