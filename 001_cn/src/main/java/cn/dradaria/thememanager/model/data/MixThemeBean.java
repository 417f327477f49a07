/*
 * Holds a mixed theme record and defines its sort order: by theme type, then by priority or by
 * import time. The private helpers only read the getters of the item passed in; compareTo combines
 * them. Sorting a list of these puts type 1 entries first by ascending priority, then the higher
 * types, each type group newest first.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

/**
 * 混搭主题模型
 * */
public class MixThemeBean implements Serializable, Comparable<MixThemeBean> {

    private int mId;
    private int mThemeId;
    private String mThemeName;
    private String mUniqueFlag;
    private String mThemeDesc;
    private String mModuleTypes;
    private int mThemeType;
    private String mThemePath;
    private long mImportTime;
    private int mPriority;

    /**
     * Thin readers used by compareTo, one per sort key: priority, type and import time.
     */
    private int getDefaultPriority(MixThemeBean item) {
        return item.getPriority();
    }

    private int getResType(MixThemeBean item) {
        return item.getThemeType();
    }

    private long getTime(MixThemeBean item) {
        return item.getImportTime();
    }

    /**
     * Returns a negative number when this entry should come before another and a positive one when
     * it should come after. Equal keys return 0, so a stable sort keeps their input order.
     */
    @Override
    public int compareTo(MixThemeBean another) {
        int resTypeR = getResType(another);
        int resTypeL = getResType(this);
        // Type 1 has the same value as LocalTheme.THEME_TYPE_DEFAULT. When both entries have type
        // 1, only priority counts and the lower one comes first: priority 2 against 5 gives -1.
        if (1 == resTypeL && 1 == resTypeR) {
            int priorityR = getDefaultPriority(another);
            int priorityL = getDefaultPriority(this);
            if (priorityL > priorityR) {
                return 1;
            } else if (priorityL < priorityR) {
                return -1;
            } else {
                return 0;
            }
        }
        // Otherwise the lower type sorts first, so type 1 against type 3 gives -1 and type 3
        // against type 1 gives 1.
        if (resTypeL > resTypeR) {
            return 1;
        } else if (resTypeL < resTypeR) {
            return -1;
        } else {
            if (resTypeL == resTypeR) {
                // Same type other than 1: the later import time comes first. For times 200 and
                // 100, the entry imported at 200 returns -1.
                long timeR = getTime(another);
                long timeL = getTime(this);
                if (timeL > timeR) {
                    return -1;
                } else if (timeL < timeR) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    public int getId() {
        return mId;
    }

    public long getImportTime() {
        return mImportTime;
    }

    public String getModuleTypes() {
        return mModuleTypes;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getThemeDesc() {
        return mThemeDesc;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public String getThemePath() {
        return mThemePath;
    }

    public int getThemeType() {
        return mThemeType;
    }

    public String getUniqueFlag() {
        return mUniqueFlag;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setImportTime(long mImportTime) {
        this.mImportTime = mImportTime;
    }

    public void setModuleTypes(String mModuleTypes) {
        this.mModuleTypes = mModuleTypes;
    }

    public void setPriority(int mPriority) {
        this.mPriority = mPriority;
    }

    public void setThemeDesc(String mThemeDesc) {
        this.mThemeDesc = mThemeDesc;
    }

    public void setThemeId(int mThemeId) {
        this.mThemeId = mThemeId;
    }

    public void setThemeName(String mThemeName) {
        this.mThemeName = mThemeName;
    }

    public void setThemePath(String mThemePath) {
        this.mThemePath = mThemePath;
    }

    public void setThemeType(int mThemeType) {
        this.mThemeType = mThemeType;
    }

    public void setUniqueFlag(String mUniqueFlag) {
        this.mUniqueFlag = mUniqueFlag;
    }

    /**
     * Leaves out import time and priority, and prints the theme type inside quotes.
     */
    @Override
    public String toString() {
        return "MixThemeBean{" +
                "mId=" + mId +
                ", mThemeId=" + mThemeId +
                ", mThemeName='" + mThemeName + '\'' +
                ", mUniqueFlag='" + mUniqueFlag + '\'' +
                ", mThemeDesc='" + mThemeDesc + '\'' +
                ", mModuleTypes='" + mModuleTypes + '\'' +
                ", mThemeType='" + mThemeType + '\'' +
                ", mThemePath='" + mThemePath + '\'' +
                '}';
    }
}
