/*
 * Room entity for one date's activity totals, step count, calories and distance, tagged with
 * device and user ids and an int upload flag starting at 0; it holds values only, with no
 * aggregation or checks.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * The int date is the whole primary key, so there is one row per date value regardless of user or
 * device.
 */
@Entity
public class SportDailyData {
    @ColumnInfo
    @PrimaryKey
    private int date;

    @ColumnInfo
    private int stepCount;

    @ColumnInfo
    private int calorie;

    @ColumnInfo
    private float distance;

    @ColumnInfo
    private String deviceId;

    /**
     * New objects default to 0; setUploaded stores any int.
     */
    @ColumnInfo
    private int uploaded = 0;

    @ColumnInfo
    private String userId;

    public int getDate() {
        return date;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {

        this.deviceId = deviceId;
    }

    public int getStepCount() {
        return stepCount;
    }

    /**
     * Stores into stepCount; the parameter name matches the step_count label used in toString.
     */
    public void setStepCount(int step_count) {
        this.stepCount = step_count;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public float getDistance() {
        return distance;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getUploaded() {
        return uploaded;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // Prints stepCount under the label step_count.
        return "SportDailyData{" +
                "date=" + date +
                ", step_count=" + stepCount +
                ", calorie=" + calorie +
                ", distance=" + distance +
                ", deviceId='" + deviceId + '\'' +
                ", uploaded=" + uploaded +
                ", userId='" + userId + '\'' +
                '}';
    }
}
