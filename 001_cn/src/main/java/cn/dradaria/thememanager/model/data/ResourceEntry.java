/*
 * Holds one resource's id, type and name as a serializable value built on ResourceRequest. It also
 * defines string key constants for resource and resource-set values, such as RES_SET_ID and
 * RES_SEARCH_KEY.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class ResourceEntry extends ResourceRequest implements Serializable {
    /**
     * Java serialization compares this id with the one in the stream, so changing it makes data
     * written with the old id fail to deserialize.
     */
    private static final long serialVersionUID = -3862517229693473971L;
    
    public final static String RES_ID = "mResId";
    public final static String RES_WHERE = "resWhere";
    public final static String RES_TYPE = "resType";
    public final static String RES_SET_WHERE = "resSetWhere";
    public final static String RES_SET_ID = "resSetId";
    public final static String RES_SET_TYPE = "resSetType";
    public final static String RES_SET_CATEGORY = "resSetCategory";
    public final static String RES_NAME = "resName";
    public final static String RES_SET_NAME = "resSetName";
    public final static String RES_POSITION = "position";
    public final static String RES_SEARCH_SRC = "searchSrc";
    public final static String RES_SEARCH_ID = "searchId";
    public final static String RES_SEARCH_KEY = "searchKey";
    public final static String RES_INFO = "resInfo";
    public final static String RES_SET_INFO = "resSetInfo";
    public final static String RES_VERSION_ID = "resVersionId";
    public final static String RES_SEARCH_INFO = "resSearchInfo";

    private int mResType;
    private String mResName;
    private int mResId;

    public ResourceEntry() {
    }

    /**
     * Goes through the setters, so any logic later added to them also runs for constructed
     * entries.
     */
    public ResourceEntry(int resId, int resType, String resName) {
        setResId(resId);
        setResType(resType);
        setResName(resName);
    }
    
    public int getResId() {
        return mResId;
    }
    
    public int getResType() {
        return mResType;
    }
    
    /**
     * Returns the same name given to setResName or the constructor; there is no separate
     * theme-name field.
     */
    public String getThemeName() {
        return mResName;
    }
    
    public void setResId(int resId) {
        mResId = resId;
    }
    
    public void setResName(String resName) {
        mResName = resName;
    }
    
    public void setResType(int resType) {
        mResType = resType;
    }
    
    @Override
    public String toString() {
        // Output starts with the label TrialAlarmEntity, then id, type and name; a null name
        // prints as "null".
        return "TrialAlarmEntity：mResId = " + mResId 
                + " , resType = " + mResType 
                + " , resName = " + mResName;
    }

}
