/*
 * Room entity for heart-rate summary figures keyed by an int date, carrying min, max, resting min
 * and max, average, device id, user id, an int uploaded flag and a list of per-day ranges. Room
 * maps the scalar fields to columns named after the fields and uses HeartDetailConverter for the
 * list. It has the same shape as the week and month entities and differs only in the class Room
 * takes its table name from.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import cn.dradaria.fitapp.home.db.converter.HeartDetailConverter;

import cn.dradaria.fitapp.cloud.model.DayHeartRateRange;

import java.util.ArrayList;
import java.util.List;

@Entity
public class HeartRateYearData {
    /**
     * The date primary key allows one row per value; a fresh object holds 0 until setDate is
     * called.
     */
    @ColumnInfo
    @PrimaryKey
    private int date;
    @ColumnInfo
    private int min;
    @ColumnInfo
    private int max;
    @ColumnInfo
    private int restingMax;
    @ColumnInfo
    private int restingMin;
    @ColumnInfo
    private int avg;
    @ColumnInfo
    private String deviceId;
    /**
     * Freshly built objects start at 0.
     */
    @ColumnInfo
    private int uploaded = 0;
    @ColumnInfo
    private String userId;
    /**
     * Defaults to an empty list, so getDetail returns non-null unless setDetail(null) was called.
     */
    @TypeConverters(HeartDetailConverter.class)
    private List<DayHeartRateRange> detail = new ArrayList<>();

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDetail(List<DayHeartRateRange> detail) {
        this.detail = detail;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getRestingMax() {
        return restingMax;
    }

    public void setRestingMax(int restingMax) {
        this.restingMax = restingMax;
    }

    public int getRestingMin() {
        return restingMin;
    }

    public void setRestingMin(int restingMin) {
        this.restingMin = restingMin;
    }

    public int getAvg() {
        return avg;
    }

    public void setAvg(int avg) {
        this.avg = avg;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the stored list itself, so adding to it changes this entity's detail directly.
     */
    public List<DayHeartRateRange> getDetail() {
        return detail;
    }

    public int getUploaded() {
        return uploaded;
    }

    /**
     * Uses resting_max and resting_min labels as the week class does; they are log text and not
     * the column names Room uses.
     */
    @Override
    public String toString() {
        return "HeartRateYearData{" +
                "date=" + date +
                ", min=" + min +
                ", max=" + max +
                ", resting_max=" + restingMax +
                ", resting_min=" + restingMin +
                ", avg=" + avg +
                ", deviceId='" + deviceId + '\'' +
                ", uploaded=" + uploaded +
                ", userId='" + userId + '\'' +
                ", detail=" + detail +
                '}';
    }
}
