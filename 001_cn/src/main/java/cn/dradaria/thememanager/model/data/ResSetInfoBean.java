/*
 * Describes a resource set by id, name, category, type and where, and inherits position and
 * resWhere from ResWhereBean.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class ResSetInfoBean extends ResWhereBean implements Serializable {
    private String mResSetId;
    private String mResSetName;
    private String mResSetCategory ;
    /**
     * -1 marks an unset type, while the string fields start null.
     */
    private int mResSetType = -1;
    /**
     * Separate from the inherited resWhere; RankTypeInfo sets only the inherited one.
     */
    private String mResSetWhere;

    public String getResSetCategory() {
        return mResSetCategory;
    }

    public String getResSetId() {
        return mResSetId;
    }

    public String getResSetName() {
        return mResSetName;
    }

    public int getResSetType() {
        return mResSetType;
    }

    public String getResSetWhere() {
        return mResSetWhere;
    }

    public void setResSetCategory(String resSetCategory) {
        mResSetCategory = resSetCategory;
    }

    /**
     * Stores the id as decimal text, e.g. 42 becomes "42", so both overloads leave a String.
     */
    public void setResSetId(int resSetId) {
        mResSetId = String.valueOf(resSetId);
    }

    public void setResSetId(String resSetId) {
        mResSetId = resSetId;
    }

    public void setResSetName(String resSetName) {
        mResSetName = resSetName;
    }

    public void setResSetType(int resSetType) {
        mResSetType = resSetType;
    }

    public void setResSetWhere(String resSetWhere) {
        mResSetWhere = resSetWhere;
    }

    @Override
    public String toString() {
        // The inherited position and resWhere are read through their getters, since those fields
        // are private to ResWhereBean.
        return "ResSetInfoBean{" +
                "mResSetId=" + mResSetId +
                ", mResSetName='" + mResSetName + '\'' +
                ", mResSetCategory='" + mResSetCategory + '\'' +
                ", mResSetType=" + mResSetType +
                ", mResSetWhere='" + mResSetWhere + '\'' +
                ", position='" + getPosition() + '\'' +
                ", resWhere='" + getResWhere() + '\'' +
                '}';
    }
}
