/*
 * Serializable holder for one ringtone entry: identifiers, audio and ring URLs, duration as a
 * number and as text, sizes per format, counters, and favorite and lottery markers stored as ints.
 * It fills the inherited resource-info bean from its own number and name. It also extends the
 * inherited map builder with the target the ring is applied to. Setters return this, so an entry
 * can be built in one chain.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;
import java.util.Map;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

public class ResourceItem extends ResInfoHolder implements Serializable {

    /**
     * Resource number, which initResInfoBean also uses as the resource id.
     */
    private String mResNo;

    private String mRingUrl;

    private String mName;

    private String mSinger;

    /**
     * Duration is kept both as a raw int and as preformatted text. The two are set independently,
     * and nothing here keeps them in step.
     */
    private int mDuration;

    private String mDurationText;

    /**
     * The ring size is a long, while the MP3 and AAC sizes are ints; each setter stores its value
     * without checks.
     */
    private long mRingSize;

    private String mAudioUrl;

    private long mListenCount;

    private long mDownloadNum;

    private String mSummary;

    private int mTagType;

    private int mMp3Size;

    private int mAacSize;

    /**
     * Favorite and lottery markers are plain ints; no allowed values are defined or checked here.
     */
    private int mIsFavorite;

    private int mIsLottery;

    public int getAacSize() {
        return mAacSize;
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public long getDownloadNum() {
        return mDownloadNum;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getDurationText() {
        return mDurationText;
    }

    public int getIsFavorite() {
        return mIsFavorite;
    }

    public int getIsLottery() {
        return mIsLottery;
    }

    public long getListenCount() {
        return mListenCount;
    }

    public int getMp3Size() {
        return mMp3Size;
    }

    public String getName() {
        return mName;
    }

    public String getResNo() {
        return mResNo;
    }

    public long getRingSize() {
        return mRingSize;
    }

    public String getRingUrl() {
        return mRingUrl;
    }

    public String getSinger() {
        return mSinger;
    }

    public String getSummary() {
        return mSummary;
    }

    public int getTagType() {
        return mTagType;
    }

    /**
     * Fills only the resource-info bean, creating it if null, and leaves the where and set beans
     * as they are. Unlike AodBean, it sets a fixed source value and no version id, and passes
     * mResNo through directly, so a null number becomes a null id.
     */
    @Override
    public void initResInfoBean() {
        if (getResInfoBean() == null) {
            setResInfoBean(new ResInfoBean());
        }
        getResInfoBean().setResId(mResNo);
        getResInfoBean().setResName(mName);
        getResInfoBean().setResSrc("20");
        getResInfoBean().setResType(ResourceType.RINGTONE.getType());
    }

    /**
     * Builds on the inherited no-argument map builder and then adds or overwrites the resApplyTo
     * key. It relies on that builder returning a non-null map that can be changed.
     */
    public Map<String, Object> putResSetInfoAndResInfo2Map(String ringApplyTo) {
        Map<String, Object> map = putResSetInfoAndResInfo2Map();
        map.put("resApplyTo", ringApplyTo);
        return map;
    }

    public ResourceItem setAacSize(int aacSize) {
        this.mAacSize = aacSize;
        return this;
    }

    public ResourceItem setAudioUrl(String audioUrl) {
        this.mAudioUrl = audioUrl;
        return this;
    }

    public ResourceItem setDownloadNum(long downloadNum) {
        this.mDownloadNum = downloadNum;
        return this;
    }

    public ResourceItem setDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    public ResourceItem setDurationText(String durationText) {
        this.mDurationText = durationText;
        return this;
    }

    public ResourceItem setIsFavorite(int isFavorite) {
        this.mIsFavorite = isFavorite;
        return this;
    }

    public ResourceItem setIsLottery(int isLottery) {
        this.mIsLottery = isLottery;
        return this;
    }

    public ResourceItem setListenCount(long listenCount) {
        this.mListenCount = listenCount;
        return this;
    }

    public ResourceItem setMp3Size(int mp3Size) {
        this.mMp3Size = mp3Size;
        return this;
    }

    public ResourceItem setName(String name) {
        this.mName = name;
        return this;
    }

    public ResourceItem setResNo(String resNo) {
        this.mResNo = resNo;
        return this;
    }

    public ResourceItem setRingSize(long ringSize) {
        this.mRingSize = ringSize;
        return this;
    }

    public ResourceItem setRingUrl(String ringUrl) {
        this.mRingUrl = ringUrl;
        return this;
    }

    public ResourceItem setSinger(String singer) {
        this.mSinger = singer;
        return this;
    }

    public ResourceItem setSummary(String summary) {
        this.mSummary = summary;
        return this;
    }

    public ResourceItem setTagType(int tagType) {
        this.mTagType = tagType;
        return this;
    }

    /**
     * The printed label says RingtoneBean. It calls toString on all three inherited beans, so each
     * must exist before this is called.
     */
    @Override
    public String toString() {
        return "RingtoneBean{" +
                "mResNo='" + mResNo + '\'' +
                ", mRingUrl='" + mRingUrl + '\'' +
                ", mName='" + mName + '\'' +
                ", mSinger='" + mSinger + '\'' +
                ", mDuration=" + mDuration +
                ", mDurationText='" + mDurationText + '\'' +
                ", mRingSize=" + mRingSize +
                ", mAudioUrl='" + mAudioUrl + '\'' +
                ", mListenCount=" + mListenCount +
                ", mDownloadNum=" + mDownloadNum +
                ", mSummary='" + mSummary + '\'' +
                ", mTagType=" + mTagType +
                ", mMp3Size=" + mMp3Size +
                ", mAacSize=" + mAacSize +
                ", mIsFavorite=" + mIsFavorite +
                ", mIsLottery=" + mIsLottery +
                ", resInfo=" + getResInfoBean().toString() +
                ", resSetInfo=" + getResSetInfoBean().toString() +
                ", resWhereInfo=" + getResWhereBean().toString() +
                '}';
    }

}
