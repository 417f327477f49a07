/*
 * Holds a tag as an integer id, its display text and the resource type it belongs to. It is
 * Serializable, so a non-null ResourceType value must itself be serializable for instances to be
 * written out.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

import java.io.Serializable;

/**
 * 标签(有一个ID以及资源类型)
 * */
public class TagInfo implements Serializable {
    private int mID;
    private String mTagText;
    private ResourceType mType;

    public int getID(){
        return mID;
    }

    public String getTagText(){
        return mTagText;
    }

    public ResourceType getType() {
        return mType;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public void setTagText(String mTagText) {
        this.mTagText = mTagText;
    }

    public void setType(ResourceType mType) {
        this.mType = mType;
    }
}
