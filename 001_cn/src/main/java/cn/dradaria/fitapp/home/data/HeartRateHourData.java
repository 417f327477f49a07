/*
 * Room entity and JSON form of one heart-rate period keyed by an int date. It holds min, max,
 * resting max and min, the average, the sample count behind that average, and step and calorie
 * totals. DailyHeartRateData combines these records, weighting its average by count and its
 * resting average by stepCount. Unlike the Record subclasses it keeps uploaded as an int and reads
 * and writes that int under Record.dataKey, so its own toJson output parses back through its
 * parseJson.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.fitapp.sync.SocketUtils;

@Entity
public class HeartRateHourData {
    /**
     * JSON keys are resolved once from ColumnDef ids at class load; parseJson and toJson use the
     * same constants, so each field keeps one key in both directions.
     */
    private static final String DATE_KEY = ColumnDef.forId(102).getName();
    private static final String MIN_KEY = ColumnDef.forId(103).getName();
    private static final String MAX_KEY = ColumnDef.forId(104).getName();
    private static final String RESTING_MAX_KEY = ColumnDef.forId(105).getName();
    private static final String RESTING_MIN_KEY = ColumnDef.forId(106).getName();
    private static final String AVG_KEY = ColumnDef.forId(107).getName();
    private static final String COUNT_KEY = ColumnDef.forId(108).getName();
    private static final String STEP_COUNT_KEY = ColumnDef.forId(109).getName();
    private static final String CALORIE_KEY = ColumnDef.forId(110).getName();
    /**
     * date is the primary key, so Room holds at most one row per date value.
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
    @ColumnInfo
    private String deviceId;
    /**
     * 0 until set, and written to JSON as an int.
     */
    @ColumnInfo
    private int uploaded = 0;
    @ColumnInfo
    private String userId;
    /**
     * Number of samples behind avg; DailyHeartRateData multiplies avg by it when combining hours,
     * so a 0 here drops the hour from the daily average.
     */
    @ColumnInfo
    private int count;
    @ColumnInfo
    private int stepCount;
    @ColumnInfo
    private int calorie;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void parseJson(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }

        if (json.has(Record.dataKey)) {
            // Read as an int from the same key that the Record classes read as a
            // boolean. A true or false value here makes getInt throw.
            uploaded = json.getInt(Record.dataKey);
        }
        if (json.has(Record.dataKeyAlt)) {
            userId = json.getString(Record.dataKeyAlt);
        }
        // A missing deviceId falls back to SocketUtils.getBondedAddress(), while a missing upload
        // flag or user id leaves that field unchanged.
        if (json.has("deviceId")) {
            deviceId = json.getString("deviceId");
        } else {
            deviceId = SocketUtils.getBondedAddress();
        }

        // The nine stat keys are required; getInt throws JSONException on a missing or non-numeric
        // value, after the earlier fields have already been assigned.
        date = json.getInt(DATE_KEY);
        min = json.getInt(MIN_KEY);
        max = json.getInt(MAX_KEY);
        restingMax = json.getInt(RESTING_MAX_KEY);
        restingMin = json.getInt(RESTING_MIN_KEY);
        stepCount = json.getInt(STEP_COUNT_KEY);
        calorie = json.getInt(CALORIE_KEY);
        avg = json.getInt(AVG_KEY);
        count = json.getInt(COUNT_KEY);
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

    public void setCount(int count) {
        this.count = count;
    }

    public int getUploaded() {
        return uploaded;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getCount() {
        return count;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getStepCount() {
        return stepCount;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Every key is written: a null userId drops its key because put with null removes the
        // mapping, and a null or empty deviceId is replaced by SocketUtils.getBondedAddress().
        jsonObject.put(Record.dataKey, uploaded);
        jsonObject.put(Record.dataKeyAlt, userId);
        jsonObject.put("deviceId", TextUtils.isEmpty(deviceId) ? SocketUtils.getBondedAddress() : deviceId);
        jsonObject.put(DATE_KEY, date);
        jsonObject.put(MIN_KEY, min);
        jsonObject.put(MAX_KEY, max);
        jsonObject.put(RESTING_MAX_KEY, restingMax);
        jsonObject.put(RESTING_MIN_KEY, restingMin);
        jsonObject.put(AVG_KEY, avg);
        jsonObject.put(COUNT_KEY, count);
        jsonObject.put(STEP_COUNT_KEY, stepCount);
        jsonObject.put(CALORIE_KEY, calorie);

        return jsonObject;
    }

    @Override
    public String toString() {
        // Leaves out stepCount and calorie, and prints count in quotes as if it were a string.
        return "HeartRateHourData{" +
                "date=" + date +
                ", min=" + min +
                ", max=" + max +
                ", restingMax=" + restingMax +
                ", restingMin=" + restingMin +
                ", avg=" + avg +
                ", deviceId='" + deviceId + '\'' +
                ", uploaded=" + uploaded +
                ", userId='" + userId + '\'' +
                ", count='" + count + '\'' +
                '}';
    }
}
