/*
 * Holds the record of one local wallpaper: id, file path and MD5, import time, priority, a tag and
 * two codes. The first code says where the wallpaper came from (system or download). The second
 * says what it is applied to: lock screen, wallpaper or both. It feeds the inherited resource info
 * with its id and the WALLPAPER type. It can also add an apply target to the inherited report map.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

public class LocalWallpaper extends ResSortableBean implements Serializable {
    /**
     * Kept as a fixed value so serialized instances stay compatible while the id is unchanged.
     */
    private static final long serialVersionUID = 1L;
    public static final int TYPE_SYSTEM = 1; // 系统壁纸
    public static final int TYPE_DOWNLOAD = 2; // 下载的壁纸
    /**
     * The APPLY_ codes are values for mApplyType: 0 is the lock screen, 1 the wallpaper, 2 both.
     */
    public static final int APPLY_LOCK_SCREEN = 0;
    public static final int APPLY_WALLPAPER = 1;
    public static final int APPLY_BOTH = 2;

    private int mWallpaperType;
    private String mTag;
    private int mPriority;
    private int mApplyType;
    private int mId;
    private String mFilePath;
    private String mFileMd5;
    private long mImportTime;

    public int getApplyType() {
        return mApplyType;
    }

    public String getFileMd5() {
        return mFileMd5;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getId() {
        return mId;
    }

    public long getImportTime() {
        return mImportTime;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getTag() {
        return mTag;
    }

    public int getWallpaperType() {
        return mWallpaperType;
    }

    /**
     * Only the id, as decimal text, and the WALLPAPER type are set. Unlike themes, no name or
     * version id is filled in.
     */
    @Override
    public void initResInfoBean() {
        getResInfoBean().setResId(String.valueOf(mId));
        getResInfoBean().setResType(ThemeDataTypes.ResourceType.WALLPAPER.getType());
    }

    /**
     * Takes the map built by the inherited no-argument version and adds the apply target to that
     * same map.
     */
    public Map<String, Object> putResSetInfoAndResInfo2Map(String wallpaperType) {
        Map<String, Object> content = putResSetInfoAndResInfo2Map();
        // The key is added only for non-empty input. For example "both" adds resApplyTo=both,
        // while null or "" returns the inherited map unchanged.
        if (!TextUtils.isEmpty(wallpaperType)) {
            content.put("resApplyTo", wallpaperType);
        }
        return content;
    }

    public void setApplyType(int mApplyType) {
        this.mApplyType = mApplyType;
    }

    public void setFileMd5(String mFileMd5) {
        this.mFileMd5 = mFileMd5;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setImportTime(long mImportTime) {
        this.mImportTime = mImportTime;
    }

    public void setPriority(int mPriority) {
        this.mPriority = mPriority;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    public void setWallpaperType(int mWallpaperType) {
        this.mWallpaperType = mWallpaperType;
    }

    @Override
    public String toString() {
        return "LocalWallPaper{" +
                "mId=" + mId +
                ", mFilePath='" + mFilePath + '\'' +
                ", mFileMd5='" + mFileMd5 + '\'' +
                ", mImportTime=" + mImportTime +
                ", mWallpaperType=" + mWallpaperType +
                ", mTag='" + mTag + '\'' +
                ", mPriority=" + mPriority +
                ", mApplyType=" + mApplyType +
                '}';
    }

}
