/*
 * Room entity for one date's monthly activity totals, steps, calories and distance, with device
 * and user ids, an int upload flag starting at 0 and a list of StepDetail entries stored in one
 * column through SportDetailConverter. Totals and the detail list are set independently; nothing
 * here keeps them in agreement.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import cn.dradaria.fitapp.home.db.converter.SportDetailConverter;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.fitapp.cloud.model.StepDetail;

/**
 * Keyed by the int date alone; user and device are not part of the key.
 */
@Entity
public class SportMonthData {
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

    @ColumnInfo
    private int uploaded = 0;

    @ColumnInfo
    private String userId;

    /**
     * Converted to and from a single column value by SportDetailConverter; begins as an empty
     * list.
     */
    @ColumnInfo
    @TypeConverters(SportDetailConverter.class)
    private List<StepDetail> stepCountDetail = new ArrayList<>();

    public int getDate() {
        return date;
    }

    /**
     * Keeps the passed reference, so later changes to that list show here; null is accepted.
     */
    public void setStepCountDetail(List<StepDetail> stepCountDetail) {
        this.stepCountDetail = stepCountDetail;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStepCount(int step_count) {
        this.stepCount = step_count;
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

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the stored list itself rather than a copy.
     */
    public List<StepDetail> getStepCountDetail() {
        return stepCountDetail;
    }

    public int getUploaded() {
        return uploaded;
    }


    @Override
    public String toString() {
        // Uses snake-case labels and quotes the int date; the detail list prints via its own
        // toString.
        return "SportMonthData{" +
                "date='" + date + '\'' +
                ", step_count=" + stepCount +
                ", calorie=" + calorie +
                ", distance=" + distance +
                ", deviceId='" + deviceId + '\'' +
                ", uploaded=" + uploaded +
                ", userId='" + userId + '\'' +
                ", step_count_detail=" + stepCountDetail +
                '}';
    }
}
