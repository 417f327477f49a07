/*
 * Serializable holder for one resource's id, type, version, name, source and search info;
 * ResInfoHolder passes it to BigDataReporter.buildResMap.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class ResInfoBean implements Serializable {
    /**
     * Strings start empty and ints start at -1, so an unset bean yields no null id, name or source
     * unless a setter stores null.
     */
    private String mResId="";
    private int mResType=-1;
    private int mResVersionId=-1;
    private String mResName="";
    private String mResSrc="";
    /**
     * Has no default and stays null until setSearchInfoBean runs.
     */
    private SearchInfo mSearchInfoBean;

    public String getResId() {
        return mResId;
    }

    public String getResName() {
        return mResName;
    }

    public String getResSrc() {
        return mResSrc;
    }

    public int getResType() {
        return mResType;
    }

    public int getResVersionId() {
        return mResVersionId;
    }

    public SearchInfo getSearchInfoBean() {
        return mSearchInfoBean;
    }

    public void setResId(String resId) {
        mResId = resId;
    }

    public void setResName(String resName) {
        mResName = resName;
    }

    public void setResSrc(String resSrc) {
        mResSrc = resSrc;
    }

    public void setResType(int resType) {
        mResType = resType;
    }

    public void setResVersionId(int resVersionId) {
        mResVersionId = resVersionId;
    }

    public void setSearchInfoBean(SearchInfo searchInfoBean) {
        mSearchInfoBean = searchInfoBean;
    }

    @Override
    public String toString() {
        // Only id, type and version appear here; name, source and search info are left out of the
        // text.
        return "ResInfoBean{" +
                "mResId='" + mResId + '\'' +
                ", mResType=" + mResType +
                ", mResVersionId=" + mResVersionId +
                '}';
    }
}
