/*
 * Room entity for a record keyed by a String recordId, holding names, times, counts, paths, URLs
 * and sync data, plus three in-memory fields (extraFlag, a Bitmap thumbnail and raw bytes) that
 * @Ignore keeps out of the table. Callers fill it field by field or in one call through populate,
 * populateWithRaw or populateShort. A second set of getters at the end reads the same fields under
 * media_info column names, so one object can carry either kind of row.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.graphics.Bitmap;

@Entity
public class SportRecord {

    @ColumnInfo
    private String name;

    private String label;

    @ColumnInfo
    private int status;

    @ColumnInfo
    private long startTime;

    @ColumnInfo
    private long endTime;

    @ColumnInfo
    private int sportType;

    @ColumnInfo
    private int steps;

    @ColumnInfo
    private int duration;

    @ColumnInfo
    private String thumbPath;

    @ColumnInfo
    private String traceFileName;

    @ColumnInfo
    private int recordType;

    /**
     * Primary key: records with the same recordId map to the same row.
     */
    @ColumnInfo
    @PrimaryKey
    private String recordId;

    private long sortTime;

    @ColumnInfo
    private String userId;

    @ColumnInfo
    private int syncState;

    @ColumnInfo
    private String shareUrl;

    @ColumnInfo
    private String coverUrl;

    @ColumnInfo
    private String category;

    private String remark;
    private String summary;
    private String detailText;
    private String hash;
    private long lastModified;


    @Ignore
    public int getExtraFlag() {
        return extraFlag;
    }

    @Ignore
    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }

    @Ignore
    private int extraFlag;

    /**
     * Held only in memory; a record loaded by Room has null here until setThumbnail is called.
     */
    @Ignore
    private Bitmap thumbnail;

    /**
     * Not copied on set or get: setRawData and getRawData share the caller's array, so changes to
     * it show in the record.
     */
    @Ignore
    private byte[] rawData;

    /**
     * The only constructor, so Room uses it to build the records it loads.
     */
    public SportRecord() {

    }

    public String getName() {
        return name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Ignore
    public void  setThumbnail(Bitmap bitmap) {
        this.thumbnail = bitmap;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets nine fields in one call (title goes to name, desc to label, time to startTime);
     * endTime, steps, duration, paths, URLs, userId and the rest keep their values.
     */
    public void populate(String title, String desc, long time,
                         int sportType, String recordId,
                         String remark, long sortTime, int syncState, long lastModified) {
        this.name = title;
        this.label = desc;
        this.startTime = time;
        this.sportType = sportType;
        this.recordId = recordId;
        this.remark = remark;
        this.sortTime = sortTime;
        this.syncState = syncState;
        this.lastModified = lastModified;
    }

    /**
     * Runs populate first and then sets rawData, which is the only extra field it touches.
     */
    public void populateWithRaw(String title, String desc, long time,
                             int sportType, String recordId,
                             String remark, long sortTime, int syncState, long lastModified, byte[] raw) {
        populate(title, desc, time, sportType, recordId, remark, sortTime, syncState, lastModified);
        this.rawData = raw;
    }

    /**
     * Leaves startTime, sportType and lastModified untouched, so values from an earlier populate
     * survive.
     */
    public void populateShort(String title, String desc,
                              String recordId, String remark, long sortTime, int syncState) {
        this.name = title;
        this.label = desc;
        this.recordId = recordId;
        this.remark = remark;
        this.sortTime = sortTime;
        this.syncState = syncState;
    }

    @Ignore
    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public String getLabel() {
        return label;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getStatus() {
        return status;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setRecordType(int type) {
        this.recordType = type;
    }

    public void setTraceFileName(String fileName) {
        this.traceFileName = fileName;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public int getSportType() {
        return sportType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getSteps() {
        return steps;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getDuration() {
        return duration;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setDetailText(String dataText) {
        this.detailText = dataText;
    }

    public String getTraceFileName() {
        return traceFileName;
    }

    public void setShareUrl(String url) {
        this.shareUrl = url;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUserId() {
        return userId;
    }

    public String getRemark() {
        return remark;
    }

    public long getSortTime() {
        return sortTime;
    }

    public int getSyncState() {
        return syncState;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getHash() {
        return hash;
    }

    @Ignore
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    @Ignore
    public byte[] getRawData() {
        return rawData;
    }

    // media_info column names, read by MediaInfoDaoImpl's binders; each is the field its readers fill.
    public String getFileName() {
        return name;
    }

    public String getUri() {
        return label;
    }

    public String getThumbnailPath() {
        return category;
    }

    public int getWearPictureId() {
        return status;
    }

    /**
     * populate also fills this alias set: title becomes getFileName, desc getUri, time
     * getWearCreateTime, recordId getPathOnWear, remark getMd5 and sortTime getSize.
     */
    public long getWearCreateTime() {
        return startTime;
    }

    public long getPhoneSyncTime() {
        return endTime;
    }

    public int getIsThumbnail() {
        return sportType;
    }

    public int getIsUpload() {
        return steps;
    }

    public int getIsLocal() {
        return duration;
    }

    public String getPhoneUser() {
        return thumbPath;
    }

    public String getWearUser() {
        return traceFileName;
    }

    public int getWearId() {
        return recordType;
    }

    public String getPathOnWear() {
        return recordId;
    }

    /**
     * Reads userId, so setUserId also changes the local path reported here.
     */
    public String getPathOnLocal() {
        return userId;
    }

    public String getMd5() {
        return remark;
    }

    public long getSize() {
        return sortTime;
    }

    public int getMediaType() {
        return syncState;
    }

    public String getArtist() {
        return summary;
    }

    public String getAlbum() {
        return detailText;
    }

    public String getAlbumCoverPath() {
        return shareUrl;
    }

    public String getLyricsPath() {
        return coverUrl;
    }

    /**
     * Returns the hash String; getIsLocal is a separate int read from duration.
     */
    public String getLocal() {
        return hash;
    }
}
