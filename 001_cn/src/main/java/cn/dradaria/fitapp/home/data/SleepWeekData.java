/*
 * Room entity for one date's weekly sleep summary per device and user, holding four int durations
 * and a per-day detail list stored as one column through SleepDayDetailConverter. It only carries
 * values: nothing here sums the detail list into the durations, and uploaded is an int flag that
 * starts at 0.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import cn.dradaria.fitapp.home.db.converter.SleepDayDetailConverter;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.fitapp.cloud.model.SleepDayDetail;

/**
 * Primary key is the int date by itself, so user and device are not part of the key.
 */
@Entity
public class SleepWeekData {

    @ColumnInfo
    @PrimaryKey
    private int date;

    @ColumnInfo
    private String deviceId;

    /**
     * Default for new objects; any int can be set.
     */
    @ColumnInfo
    private int uploaded = 0;

    @ColumnInfo
    private String userId;

    /**
     * Kept as int, while the monthly entity uses long for the same fields.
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
     * Initialised empty so callers can append without a null check until setDetail replaces it,
     * possibly with null.
     */
    @TypeConverters(SleepDayDetailConverter.class)
    private List<SleepDayDetail> detail = new ArrayList<>();


    /**
     * Hands out the stored list reference; edits by the caller are edits to this object.
     */
    public List<SleepDayDetail> getDetail() {
        return detail;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Stores the given reference as is, without copying.
     */
    public void setDetail(List<SleepDayDetail> detail) {
        this.detail = detail;
    }

    public int getDate() {
        return date;
    }

    public void setSleepDuration(int sleepDuration) {
        this.sleepDuration = sleepDuration;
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

    @Override
    public String toString() {
        // Unlike the monthly toString, date is printed without quotes; the detail list prints via
        // its own toString.
        return "SleepWeekData{" +
                "date=" + date +
                ", deviceId='" + deviceId + '\'' +
                ", uploaded=" + uploaded +
                ", userId='" + userId + '\'' +
                ", sleepDuration=" + sleepDuration +
                ", awakeDuration=" + awakeDuration +
                ", deepSleepDuration=" + deepSleepDuration +
                ", lightSleepDuration=" + lightSleepDuration +
                ", detail=" + detail +
                '}';
    }
}
