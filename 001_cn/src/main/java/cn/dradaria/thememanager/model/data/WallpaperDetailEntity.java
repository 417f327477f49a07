/*
 * Bundles what a wallpaper detail view needs: the data type, the current index, local wallpapers
 * or wallpaper ids, and subject, category, source, rank and search context. It extends
 * ResourceRequest so it can carry the inherited data map. The second constructor fills that map
 * from a Wallpaper.
 */
package cn.dradaria.thememanager.model.data;

import java.util.List;

import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.WallpaperDetailManager.DataType;

public class WallpaperDetailEntity extends ResourceRequest {
    private static final String TAG = "WallpaperDetailEntity";
    public static final String INTENT_DATA = "data";

    private int mCurrentIndex;
    /**
     * This default is always overwritten, because both constructors assign the dataType argument,
     * even when it is null.
     */
    private DataType mDataType = DataType.ONLINE_SINGLE;
    private List<LocalWallpaper> mLocalWallpapers;
    private List<Integer> mWallpaperIds;
    private int mSubjectId;
    private int mCategoryId;
    private int mFromType;
    private int mRankType;
    private String mSearchKeyWord ;

    /**
     * Both lists are kept by reference. Source type, rank type and search keyword keep 0 or null
     * until their setters are called.
     */
    public WallpaperDetailEntity(DataType dataType, int currentIndex,
            List<LocalWallpaper> wallpapers, List<Integer> wallpaperIds, int subjectId,
            int categoryId) {
        this.mDataType = dataType;
        this.mCurrentIndex = currentIndex;
        this.mLocalWallpapers = wallpapers;
        this.mWallpaperIds = wallpaperIds;
        this.mSubjectId = subjectId;
        this.mCategoryId = categoryId;
    }

    public WallpaperDetailEntity(DataType dataType, int currentIndex,
            List<LocalWallpaper> wallpapers, List<Integer> wallpaperIds, int subjectId,
            int categoryId, Wallpaper wallpaper) {

        // Chains to the first constructor, then replaces the inherited mDataMap with the
        // wallpaper's resource map; a null wallpaper throws NullPointerException here.
        this(dataType, currentIndex, wallpapers, wallpaperIds, subjectId, categoryId);
        this.mDataMap = wallpaper.putResSetInfoAndResInfo2Map();
        // The resulting map is logged at debug level.
        ThemeLog.debugFormat(TAG, "WallpaperDetailEntity-mDataMap: %s", mDataMap);
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public int getFromType() {
        return mFromType;
    }

    public List<LocalWallpaper> getLocalWallpapers() {
        return mLocalWallpapers;
    }

    public int getRankType() {
        return mRankType;
    }

    public String getSearchKeyWord() {
        return mSearchKeyWord;
    }

    public int getSubjectId() {
        return mSubjectId;
    }

    public List<Integer> getWallpaperIds() {
        return mWallpaperIds;
    }

    public void setCategoryId(int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public void setCurrentIndex(int mCurrentIndex) {
        this.mCurrentIndex = mCurrentIndex;
    }

    public void setDataType(DataType mDataType) {
        this.mDataType = mDataType;
    }

    public void setFromType(int fromType) {
        this.mFromType = fromType;
    }

    public void setLocalWallpapers(List<LocalWallpaper> mLocalWallpapers) {
        this.mLocalWallpapers = mLocalWallpapers;
    }

    public void setRankType(int mRankType) {
        this.mRankType = mRankType;
    }

    public void setSearchKeyWord(String mSearchKeyWord) {
        this.mSearchKeyWord = mSearchKeyWord;
    }

    public void setSubjectId(int mSubjectId) {
        this.mSubjectId = mSubjectId;
    }

    public void setWallpaperIds(List<Integer> mWallpaperIds) {
        this.mWallpaperIds = mWallpaperIds;
    }

}
