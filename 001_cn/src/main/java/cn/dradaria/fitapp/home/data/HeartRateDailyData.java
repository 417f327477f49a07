/*
 * Room entity for one day's heart-rate summary: min, max, resting max and min, average, device and
 * user ids, and an upload marker. It holds no logic: every value arrives through its setters, and
 * nothing here computes or checks them.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity
public class HeartRateDailyData {
    /**
     * date is the primary key, so the table holds at most one row for each date value.
     */
    @PrimaryKey
    @ColumnInfo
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
    /**
     * deviceId and userId start null, and no fallback is applied here, unlike the JSON parsers of
     * the Record classes.
     */
    @ColumnInfo
    private String deviceId;
    /**
     * Stored as an int, 0 by default, unlike the boolean flag on the Record subclasses.
     */
    @ColumnInfo
    private int uploaded = 0;
    @ColumnInfo
    private String userId;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    public int getUploaded() {
        return uploaded;
    }

    /**
     * Includes every stored field, so the string shows the full row.
     */
    @Override
    public String toString() {
        return "HeartRateDailyData{" +
                "date=" + date +
                ", min=" + min +
                ", max=" + max +
                ", restingMax=" + restingMax +
                ", restingMin=" + restingMin +
                ", avg=" + avg +
                ", deviceId='" + deviceId + '\'' +
                ", uploaded=" + uploaded +
                ", userId='" + userId + '\'' +
                '}';
    }
}
