/*
 * Describes one wallpaper resource: its identity, display text, related category, designer and
 * company, ratings, counters, file details and tags. It can fill the inherited ResInfoBean with
 * its id and the WALLPAPER resource type, and can export that inherited resource data as a map
 * with an optional apply target. Serializable lets it be stored or passed as a single object.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Wallpaper extends ResInfoHolder implements Serializable{


    /**
     * Fixed version id for Serializable, so stored forms stay readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1l;
    private int mId;
    private String mThumbNail;
    private String mName;
    private String mSummary;
    private String mDescription;
    private DeveloperInfo mCompany;
    private Category mCategory;
    private Designer mDesigner;
    /**
     * Rating stored as a float, set and read as given without range checks.
     */
    private float mStars;
    /**
     * Size held as a long so that sizes above the int range are not truncated.
     */
    private long mFileSize;
    private String mAddress;
    /**
     * Favourite state is an int flag rather than a boolean, stored as the server or caller
     * supplies it.
     */
    private int mIsFavorite;
    private int mDownloadNum;
    private int mVisitNum;
    private int mFromType;
    private String mFromTypeText;
    private String mFileMd5;
    /**
     * The setter stores the caller's list reference itself, so later changes to that list show up
     * here.
     */
    private List<TagInfo> mTagList;

    public String getAddress() {
        return mAddress;
    }

    public Category getCategory() {
        return mCategory;
    }

    public DeveloperInfo getCompany() {
        return mCompany;
    }

    public String getDescription() {
        return mDescription;
    }

    public Designer getDesigner() {
        return mDesigner;
    }

    public int getDownloadNum() {
        return mDownloadNum;
    }

    public String getFileMd5() {
        return mFileMd5;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public int getFromType() {
        return mFromType;
    }

    public String getFromTypeText() {
        return mFromTypeText;
    }

    public int getId() {
        return mId;
    }

    public int getIsFavorite() {
        return mIsFavorite;
    }

    public String getName() {
        return mName;
    }

    public float getStars() {
        return mStars;
    }

    public String getSummary() {
        return mSummary;
    }

    public List<TagInfo> getTagList() {
        return mTagList;
    }

    public String getThumbNail() {
        return mThumbNail;
    }

    public int getVisitNum() {
        return mVisitNum;
    }

    @Override
    public void initResInfoBean() {
        if (getResInfoBean() == null) {
            setResInfoBean(new ResInfoBean());
        }

        getResInfoBean().setResId(String.valueOf(mId));
        getResInfoBean().setResType(ThemeDataTypes.ResourceType.WALLPAPER.getType());
    }

    /**
     * Starts from the inherited map and adds "resApplyTo" only for a non-empty value; null or ""
     * returns the map exactly as the parent built it.
     */
    public Map<String, Object> putResSetInfoAndResInfo2Map(String resApplyTo) {
        Map<String, Object> dataMap = putResSetInfoAndResInfo2Map();

        if (!TextUtils.isEmpty(resApplyTo)) {
            dataMap.put("resApplyTo", resApplyTo);
        }
        return dataMap;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public void setCategory(Category mCategory) {
        this.mCategory = mCategory;
    }

    public void setCompany(DeveloperInfo mCompany) {
        this.mCompany = mCompany;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setDesigner(Designer mDesigner) {
        this.mDesigner = mDesigner;
    }

    public void setDownloadNum(int mDownloadNum) {
        this.mDownloadNum = mDownloadNum;
    }

    public void setFileMd5(String mFileMd5) {
        this.mFileMd5 = mFileMd5;
    }

    public void setFileSize(long mFileSize) {
        this.mFileSize = mFileSize;
    }

    public void setFromType(int mFromType) {
        this.mFromType = mFromType;
    }

    public void setFromTypeText(String mFromTypeText) {
        this.mFromTypeText = mFromTypeText;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setIsFavorite(int isFavorite) {
        this.mIsFavorite = isFavorite;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setStars(float mStars) {
        this.mStars = mStars;
    }

    public void setSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    public void setTagList(List<TagInfo> mTagList) {
        this.mTagList = mTagList;
    }

    public void setThumbNail(String mThumbNail) {
        this.mThumbNail = mThumbNail;
    }

    public void setVisitNum(int mVisitNum) {
        this.mVisitNum = mVisitNum;
    }

}
