/*
 * Holds one day's step, calorie and mileage counts plus a per-hour breakdown, extending Record for
 * the upload flag, user id, device id and timestamp. JSON keys come from ColumnDef ids resolved
 * once at class load, and the nested HourlyData reuses the outer step, calorie and mileage keys
 * for its own entries. parseJson and toJson convert both levels, sending each hour through
 * HourlyData's own parseJson or toJson. timeTick doubles as the Record timestamp: setTimeTick and
 * parseJson both copy it across.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.TypeConverters;
import android.text.TextUtils;
import cn.dradaria.fitapp.home.db.converter.RangeListConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.fitapp.sync.SocketUtils;

@Entity
public class HealthData extends Record {
    private static final String TIME_TICK_KEY = ColumnDef.forId(1).getName();
    private static final String DATE_KEY = ColumnDef.forId(400).getName();
    private static final String STEP_COUNT_KEY = ColumnDef.forId(401).getName();
    private static final String CALORIE_KEY = ColumnDef.forId(402).getName();
    private static final String MILEAGE_KEY = ColumnDef.forId(403).getName();
    private static final String HOUR_DATA_LIST_KEY = ColumnDef.forId(404).getName();
    @ColumnInfo
    private long timeTick;
    private String date;
    @ColumnInfo
    private int stepCount;
    private int calorie;
    private int mileage;
    /**
     * Starts as an empty list that parseJson appends to; setHourDataList swaps in the list object
     * itself, and passing null there makes a later parseJson or toJson throw NullPointerException.
     */
    @ColumnInfo
    @TypeConverters(RangeListConverter.class)
    private List<HourlyData> hourDataList = new ArrayList<>();

    public long getTimeTick() {
        return timeTick;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    /**
     * Also sets the Record timestamp, keeping it equal to timeTick.
     */
    public void setTimeTick(long timeTick) {
        this.timeTick = timeTick;
        setTimestamp(timeTick);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHourDataList(List<HourlyData> hourDataList) {
        this.hourDataList = hourDataList;
    }

    public void parseJson(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }

        // The Record fields are optional: a missing upload flag or user id leaves the field as it
        // was, while a missing deviceId falls back to SocketUtils.getBondedAddress().
        if (json.has(dataKey)) {
            uploaded = json.getBoolean(dataKey);
        }
        if (json.has(dataKeyAlt)) {
            userId = json.getString(dataKeyAlt);
        }
        if (json.has("deviceId")) {
            deviceId = json.getString("deviceId");
        } else {
            deviceId = SocketUtils.getBondedAddress();
        }

        // The day-level keys and the hour list are required; getLong, getString, getInt and
        // getJSONArray throw JSONException on a missing or mistyped key, leaving the fields read
        // before it already assigned.
        timeTick = json.getLong(TIME_TICK_KEY);
        setTimestamp(timeTick);
        date = json.getString(DATE_KEY);
        stepCount = json.getInt(STEP_COUNT_KEY);
        calorie = json.getInt(CALORIE_KEY);
        mileage = json.getInt(MILEAGE_KEY);

        JSONArray hourlyJsonArr = json.getJSONArray(HOUR_DATA_LIST_KEY);
        // Parsed hours are appended to the existing list, so parsing twice into one object keeps
        // the earlier entries as well.
        for (int i = 0; i < hourlyJsonArr.length(); i++) {
            JSONObject hourlyJson = hourlyJsonArr.getJSONObject(i);
            HourlyData hourlyData = new HourlyData();
            hourlyData.parseJson(hourlyJson);
            hourDataList.add(hourlyData);
        }
    }

    public String getDate() {
        return date;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getMileage() {
        return mileage;
    }

    public List<HourlyData> getHourDataList() {
        return hourDataList;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Unlike parseJson, every key is written; a null userId or date drops that key, because
        // put with a null value removes the mapping.
        jsonObject.put(dataKey, uploaded);
        // The later put replaces this one, so the output carries deviceId, or the
        // SocketUtils.getBondedAddress() value when deviceId is null or empty.
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("deviceId", TextUtils.isEmpty(deviceId) ? SocketUtils.getBondedAddress() : deviceId);
        jsonObject.put(dataKeyAlt, userId);
        jsonObject.put(TIME_TICK_KEY, timeTick);
        jsonObject.put(DATE_KEY, date);
        jsonObject.put(STEP_COUNT_KEY, stepCount);
        jsonObject.put(CALORIE_KEY, calorie);
        jsonObject.put(MILEAGE_KEY, mileage);

        JSONArray jsonArray = new JSONArray();
        for (HourlyData hourlyData : hourDataList) {
            JSONObject hourJson = hourlyData.toJson();
            jsonArray.put(hourJson);
        }
        jsonObject.put(HOUR_DATA_LIST_KEY, jsonArray);

        return jsonObject;
    }

    @Override
    public String toString() {
        // Prints the Record timestamp under the label dataId.
        return "HealthData{" +
                "dataId=" + timestamp +
                ", deviceId='" + deviceId + '\'' +
                ", uploaded=" + uploaded +
                ", userId='" + userId + '\'' +
                ", timeTick=" + timeTick +
                ", date='" + date + '\'' +
                ", stepCount=" + stepCount +
                ", calorie=" + calorie +
                ", mileage=" + mileage +
                ", hourDataList=" + hourDataList +
                '}';
    }

    /**
     * One hour's slice of the day. hourOfDay goes under the literal key hour_of_day, while the
     * other three fields share the outer class's keys; although it extends Record, its JSON
     * methods never touch the Record fields.
     */
    public static class HourlyData extends Record {
        private int hourOfDay;
        private int stepCount;
        private int calorie;
        private int mileage;

        public int getHourOfDay() {
            return hourOfDay;
        }

        public void setHourOfDay(int hourOfDay) {
            this.hourOfDay = hourOfDay;
        }

        public void parseJson(JSONObject json) throws JSONException {
            if (json == null) {
                return;
            }

            // All four keys are required; a missing one throws JSONException.
            hourOfDay = json.getInt("hour_of_day");
            stepCount = json.getInt(STEP_COUNT_KEY);
            calorie = json.getInt(CALORIE_KEY);
            mileage = json.getInt(MILEAGE_KEY);
        }

        public int getStepCount() {
            return stepCount;
        }

        public void setStepCount(int stepCount) {
            this.stepCount = stepCount;
        }

        public int getCalorie() {
            return calorie;
        }

        public void setCalorie(int calorie) {
            this.calorie = calorie;
        }

        public int getMileage() {
            return mileage;
        }

        public void setMileage(int mileage) {
            this.mileage = mileage;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hour_of_day", hourOfDay);
            jsonObject.put(STEP_COUNT_KEY, stepCount);
            jsonObject.put(CALORIE_KEY, calorie);
            jsonObject.put(MILEAGE_KEY, mileage);

            return jsonObject;
        }

        @Override
        public String toString() {
            // Prints steps, then mileage, then calorie, which differs from the field and JSON
            // order.
            return "[" + hourOfDay + "," + stepCount + "," + mileage + "," + calorie + "]";
        }
    }
}
