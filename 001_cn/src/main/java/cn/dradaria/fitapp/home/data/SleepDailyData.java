/*
 * Room entity for one day of sleep, keyed by an int date, holding total, awake, deep and light
 * durations, start and end times, and a list of SleepSegment entries stored through
 * SleepDetailConverter. The durations are ordinary columns: callers either set them directly or
 * call computeDurations after setDetail to derive them from the segments. Room then stores
 * whatever values the fields hold.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import cn.dradaria.fitapp.home.db.converter.SleepDetailConverter;

import cn.dradaria.fitapp.cloud.model.SleepSegment;

import java.util.ArrayList;
import java.util.List;

@Entity
public class SleepDailyData {
    /**
     * Primary key, so there is one row per date value.
     */
    @ColumnInfo
    @PrimaryKey
    private int date;

    @ColumnInfo
    private String deviceId;

    @ColumnInfo
    private int uploaded = 0;

    @ColumnInfo
    private String userId;

    /**
     * Stored like the other columns; nothing shown recomputes them on load, so they keep whatever
     * was saved.
     */
    @ColumnInfo
    private int sleepDuration;

    @ColumnInfo
    private int awakeDuration;

    @ColumnInfo
    private int deepSleepDuration;

    @ColumnInfo
    private int lightSleepDuration;

    /**
     * -1 marks a time that has not been set; Room replaces it with the stored value on load.
     */
    @ColumnInfo()
    private long startTime = -1;

    @ColumnInfo
    private long endTime = -1;

    @TypeConverters(SleepDetailConverter.class)
    private List<SleepSegment> detail = new ArrayList<>();

    public List<SleepSegment> getDetail() {
        return detail;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDetail(List<SleepSegment> detail) {
        this.detail = detail;
    }

    public int getDate() {
        return date;
    }

    public void setSleepDuration(int sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAwakeDuration(int awakeDuration) {
        this.awakeDuration = awakeDuration;
    }

    public String getUserId() {
        return userId;
    }

    public void setDeepSleepDuration(int deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public int getSleepDuration() {
        return sleepDuration;
    }

    public void setLightSleepDuration(int lightSleepDuration) {
        this.lightSleepDuration = lightSleepDuration;
    }

    public int getAwakeDuration() {
        return awakeDuration;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public int getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public int getLightSleepDuration() {
        return lightSleepDuration;
    }

    public int getUploaded() {
        return uploaded;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    // Adds each segment's length to the duration of its type: 1 awake, 2 deep, 3 light
    public void computeDurations() {
        // With no segment list, every total, sleepDuration included, keeps its current value.
        if (detail == null) {
            return;
        }
        // Totals are not cleared first, so they add onto the current field values. For example, on
        // zeroed fields, type 2 from 100 to 400, type 3 from 400 to 600 and type 1 from 600 to 650
        // give deep 300, light 200, awake 50 and sleepDuration 500.
        for (SleepSegment s : detail) {
            // The compound += below narrows this long to int, so a span past Integer.MAX_VALUE
            // wraps; types other than 1, 2 and 3 match no case and add nothing.
            long duration = s.getEt() - s.getSt();
            switch (s.getType()) {
                case 1:
                    awakeDuration += duration;
                    break;
                case 2:
                    deepSleepDuration += duration;
                    break;
                case 3:
                    lightSleepDuration += duration;
                    break;
            }
        }
        // Awake time goes into no total: sleep is deep plus light only.
        sleepDuration = deepSleepDuration + lightSleepDuration;
    }

    @Override
    public String toString() {
        return "SleepDailyData{" +
                "date=" + date +
                ", deviceId='" + deviceId + '\'' +
                ", uploaded=" + uploaded +
                ", userId='" + userId + '\'' +
                ", sleepDuration=" + sleepDuration +
                ", awakeDuration=" + awakeDuration +
                ", deepSleepDuration=" + deepSleepDuration +
                ", lightSleepDuration=" + lightSleepDuration +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", detail=" + detail +
                '}';
    }
}
