/*
 * Room entity for one date's monthly sleep summary per device and user: four long durations plus a
 * per-day detail list that SleepDayDetailConverter turns into a column value. The class only holds
 * values; totals are not computed or checked against the detail list here, and uploaded is an int
 * flag starting at 0.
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
 * The key is the int date alone, so rows for different users or devices with the same date share
 * one key.
 */
@Entity
public class SleepMonthData {
    @ColumnInfo
    @PrimaryKey
    private int date;
    @ColumnInfo
    private String deviceId;

    /**
     * New objects start as 0; setUploaded accepts any int.
     */
    @ColumnInfo
    private int uploaded = 0;

    @ColumnInfo
    private String userId;

    /**
     * Durations are long here, unlike the int durations of the weekly entity.
     */
    @ColumnInfo
    private long sleepDuration;

    @ColumnInfo
    private long awakeDuration;

    @ColumnInfo
    private long deepSleepDuration;

    @ColumnInfo
    private long lightSleepDuration;

    /**
     * Starts as an empty list, so getDetail is non-null unless setDetail was given null.
     */
    @TypeConverters(SleepDayDetailConverter.class)
    private List<SleepDayDetail> detail = new ArrayList<>();


    /**
     * Returns the held list itself, not a copy, so adding to it changes this object.
     */
    public List<SleepDayDetail> getDetail() {
        return detail;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setSleepDuration(long sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDetail(List<SleepDayDetail> detail) {
        this.detail = detail;
    }

    public int getDate() {
        return date;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public void setAwakeDuration(long awakeDuration) {
        this.awakeDuration = awakeDuration;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeepSleepDuration(long deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public String getUserId() {
        return userId;
    }

    public void setLightSleepDuration(long lightSleepDuration) {
        this.lightSleepDuration = lightSleepDuration;
    }

    public long getSleepDuration() {
        return sleepDuration;
    }

    public long getAwakeDuration() {
        return awakeDuration;
    }

    public long getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public long getLightSleepDuration() {
        return lightSleepDuration;
    }

    public int getUploaded() {
        return uploaded;
    }

    @Override
    public String toString() {
        // Includes the detail list through its own toString; date is shown in quotes although it
        // is an int.
        return "SleepMonthData{" +
                "date='" + date + '\'' +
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
