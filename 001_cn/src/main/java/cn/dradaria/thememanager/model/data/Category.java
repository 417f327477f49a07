/*
 * Holds one category node of a resource catalogue: its resource type, name, summary, icon URLs,
 * numeric ID, parent and children. It also fills the inherited statistics bean from those values.
 * Parent and child links are plain references set from outside, so the tree has whatever shape the
 * caller builds. Nothing here keeps the parent and children of a node consistent with each other.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Category extends ResSetInfoHolder implements Serializable {
    private ThemeDataTypes.ResourceType mType;
    private String mName;
    /**
     * Back-reference to the enclosing category; null for a top-level entry or when never set.
     */
    private Category mParentCategory;
    private String mSummary;
    /**
     * Null until setChildrenList is called; getChildrenList returns this same list object, so a
     * caller's changes to it change this category's children.
     */
    private List<Category> mChildrenList;
    private String mIconUrl;
    private String mHalfIconUrl;
    private int mID;

    public Category() {
        // no-op
    }

    public Category(String name) {
        this.mName = name;
    }

    public List<Category> getChildrenList() {
        return mChildrenList;
    }

    public String getHalfIconUrl() {
        return mHalfIconUrl;
    }

    public int getID() {
        return mID;
    }


    public String getIconUrl() {
        return mIconUrl;
    }

    public String getName() {
        return mName;
    }

    public Category getParentCategory() {
        return mParentCategory;
    }

    public String getSummary() {
        return mSummary;
    }

    public ThemeDataTypes.ResourceType getType() {
        return mType;
    }

    /**
     * Copies this category's ID, name and the numeric code of its type into the inherited
     * statistics bean, and tags the set as "category". The type must be set first, because
     * getType().getType() is called on it directly.
     */
    @Override
    public void initResSetInfoBean() {
        getResSetInfoBean().setResSetId(getID());
        getResSetInfoBean().setResSetName(getName());
        getResSetInfoBean().setResSetType(getType().getType());
        getResSetInfoBean().setResSetCategory("category");
        if (getResSetInfoBean() != null) {
            if (!TextUtils.isEmpty(getResSetInfoBean().getResWhere())) {
                getResSetInfoBean().setResWhere(getResSetInfoBean().getResWhere());
            }
            if (getResSetInfoBean().getPosition() >= 0) {
                getResSetInfoBean().setPosition(getResSetInfoBean().getPosition());
            }
        }
    }

    public void setChildrenList(List<Category> childrenList) {
        this.mChildrenList = childrenList;
    }

    public void setHalfIconUrl(String halfIconUrl) {
        mHalfIconUrl = halfIconUrl;
    }

    public void setID(int iD) {
        this.mID = iD;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setParentCategory(Category parentCategory) {
        this.mParentCategory = parentCategory;
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
    }

    public void setType(ThemeDataTypes.ResourceType type) {
        this.mType = type;
    }
}
