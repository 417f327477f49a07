/*
 * One workout record (type, start and end time, target, miles, duration, calories, average heart
 * rate, steps and a trace file reference) on top of Record's upload flag, ids and timestamp. It
 * moves through three encodings: JSON through parseJson and toJson, an Android Parcel through
 * writeToParcel and CREATOR, and Room storage. Route points live in a TraceData that Room ignores;
 * it comes from the TRACE JSON object or from loadTrace reading a file. startTime doubles as the
 * Record timestamp, and every method that assigns startTime also sets the timestamp.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.fitapp.sync.SocketUtils;

@Entity
public class SportData extends Record implements Parcelable {
    /**
     * Keys are resolved once from ColumnDef ids at class load. parseJson and toJson must use
     * the same constants for a round trip to work.
     */
    private static final String TYPE_KEY = ColumnDef.forId(300).getName();
    private static final String START_TIME_KEY = ColumnDef.forId(4).getName();
    private static final String END_TIME_KEY = ColumnDef.forId(5).getName();
    private static final String TARGET_TYPE_KEY = ColumnDef.forId(301).getName();
    private static final String TARGET_VALUE_KEY = ColumnDef.forId(302).getName();
    private static final String MILES_KEY = ColumnDef.forId(305).getName();
    private static final String DURATION_KEY = ColumnDef.forId(304).getName();
    private static final String CALORIE_KEY = ColumnDef.forId(303).getName();
    private static final String AVG_HEART_RATE_KEY = ColumnDef.forId(306).getName();
    private static final String STEP_COUNT_KEY = ColumnDef.forId(307).getName();
    private static final String TRACE_FILE_PATH_KEY = ColumnDef.forId(308).getName();
    private static final String FID_KEY = ColumnDef.forId(309).getName();
    private static final String TRACE_FILE_SIZE_KEY = ColumnDef.forId(310).getName();
    private static final String TRACE_FILE_MD5_KEY = ColumnDef.forId(311).getName();
    /**
     * Defaults hold until a setter or parseJson runs: type Running, target None with value 0, and
     * -1 for start and end time.
     */
    private String type = "Running";
    @ColumnInfo
    private long startTime = -1;
    @ColumnInfo
    private long endTime = -1;
    @ColumnInfo
    private String targetType = "None";
    @ColumnInfo
    private int targetValue = 0;
    private int miles = 0;
    private int duration = 0;
    private int calorie = 0;
    @ColumnInfo
    private float avgHeartRate = 0;
    @ColumnInfo
    private int stepCount = 0;
    @ColumnInfo
    private String traceFilePath;
    @Ignore
    private TraceData trace = new TraceData();
    private String fid = "";
    @ColumnInfo
    private long traceFileSize;
    @ColumnInfo
    private String traceFileMd5;

    public String getFid() {
        return fid;
    }

    public void setAvgHeartRate(float avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public void setTargetValue(int targetValue) {
        this.targetValue = targetValue;
    }

    public void setTraceFileSize(long traceFileSize) {
        this.traceFileSize = traceFileSize;
    }

    /**
     * Delegates to loadTrace2 on the current TraceData, filling that object instead of replacing
     * it, so copies that share this trace see the result too.
     */
    public void loadTrace(File file) {
        trace.loadTrace2(file);
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void parseJson(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }

        // The Record fields are optional; a missing deviceId falls back to
        // SocketUtils.getBondedAddress().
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

        // These ten keys are required and throw JSONException when absent; avgHeartRate is read as
        // a double and narrowed to float.
        type = json.getString(TYPE_KEY);
        startTime = json.getLong(START_TIME_KEY);
        setTimestamp(startTime);
        endTime = json.getLong(END_TIME_KEY);
        targetType = json.getString(TARGET_TYPE_KEY);
        targetValue = json.getInt(TARGET_VALUE_KEY);
        miles = json.getInt(MILES_KEY);
        duration = json.getInt(DURATION_KEY);
        calorie = json.getInt(CALORIE_KEY);
        avgHeartRate = (float) json.getDouble(AVG_HEART_RATE_KEY);
        stepCount = json.getInt(STEP_COUNT_KEY);
        // Path, fid and trace are optional, and absent ones keep their current values; a TRACE
        // object replaces the trace with a fresh TraceData instead of merging into the old one.
        if (json.has(TRACE_FILE_PATH_KEY)) {
            traceFilePath = json.getString(TRACE_FILE_PATH_KEY);
        }
        if (json.has(FID_KEY)) {
            fid = json.getString(FID_KEY);
        }
        if (json.has("TRACE")) {
            JSONObject traceObj = json.getJSONObject("TRACE");
            trace = new TraceData();
            trace.parseJson(traceObj);
        }
    }

    public long getTraceFileSize() {
        return traceFileSize;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        setTimestamp(startTime);
    }

    public void setTraceFileMd5(String traceFileMd5) {
        this.traceFileMd5 = traceFileMd5;
    }

    public String getTraceFileMd5() {
        return traceFileMd5;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setTraceFilePath(String traceFilePath) {
        this.traceFilePath = traceFilePath;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTargetType() {
        return targetType;
    }

    public int getTargetValue() {
        return targetValue;
    }

    public int getMiles() {
        return miles;
    }

    public int getDuration() {
        return duration;
    }

    public int getCalorie() {
        return calorie;
    }

    public float getAvgHeartRate() {
        return avgHeartRate;
    }

    public int getStepCount() {
        return stepCount;
    }

    public String getTraceFilePath() {
        return traceFilePath;
    }

    public TraceData getTrace() {
        return trace;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // A null userId, traceFilePath or traceFileMd5 drops its key, since put with null removes
        // the mapping; fid starts as an empty string, so its key is present unless setFid or
        // parseJson sets it to null.
        jsonObject.put(dataKey, uploaded);
        jsonObject.put("deviceId", TextUtils.isEmpty(deviceId) ? SocketUtils.getBondedAddress() : deviceId);
        jsonObject.put(dataKeyAlt, userId);
        jsonObject.put(TYPE_KEY, type);
        jsonObject.put(START_TIME_KEY, startTime);
        jsonObject.put(END_TIME_KEY, endTime);
        jsonObject.put(TARGET_TYPE_KEY, targetType);
        jsonObject.put(TARGET_VALUE_KEY, targetValue);
        jsonObject.put(MILES_KEY, miles);
        jsonObject.put(DURATION_KEY, duration);
        jsonObject.put(CALORIE_KEY, calorie);
        // The float widens to double in put, so a value such as 0.1f comes out as its double
        // expansion rather than 0.1.
        jsonObject.put(AVG_HEART_RATE_KEY, avgHeartRate);
        jsonObject.put(STEP_COUNT_KEY, stepCount);
        jsonObject.put(TRACE_FILE_PATH_KEY, traceFilePath);
        jsonObject.put(FID_KEY, fid);
        jsonObject.put(TRACE_FILE_SIZE_KEY, traceFileSize);
        jsonObject.put(TRACE_FILE_MD5_KEY, traceFileMd5);
        // TRACE is only written when the trace has at least one point; with no TRACE key,
        // parseJson keeps whatever trace the target object already has.
        if (trace != null && trace.getPoints() != null && trace.getPoints().size() != 0) {
            JSONObject traceJson = trace.toJson();
            jsonObject.put("TRACE", traceJson);
        }

        return jsonObject;
    }

    /**
     * Copies the workout fields and sets timestamp from startTime; fid, trace file size and MD5,
     * uploaded, userId and deviceId are not assigned, so the copy keeps the values a new SportData
     * starts with. The TraceData is shared, not duplicated, so changes to either object's trace
     * show in both.
     */
    public SportData copy() {
        SportData copy = new SportData();
        copy.type = type;
        copy.startTime = startTime;
        copy.timestamp = startTime;
        copy.endTime = endTime;
        copy.targetType = targetType;
        copy.targetValue = targetValue;
        copy.miles = miles;
        copy.duration = duration;
        copy.calorie = calorie;
        copy.avgHeartRate = avgHeartRate;
        copy.stepCount = stepCount;
        copy.traceFilePath = traceFilePath;
        copy.trace = trace;

        return copy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns copy() without calling super.clone(), so the declared CloneNotSupportedException
        // is never thrown here.
        return copy();
    }

    @Override
    public String toString() {
        return "SportData{" +
                "type='" + type + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", targetType='" + targetType + '\'' +
                ", targetValue=" + targetValue +
                ", miles=" + miles +
                ", duration=" + duration +
                ", calorie=" + calorie +
                ", avgHeartRate=" + avgHeartRate +
                ", stepCount=" + stepCount +
                ", traceFilePath='" + traceFilePath + '\'' +
                ", trace=" + trace +
                ", fid='" + fid + '\'' +
                ", traceFileSize=" + traceFileSize +
                ", traceFileMd5='" + traceFileMd5 + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eleven fields in a fixed order that readFromParcel must read back in exactly the
        // same order; the Record fields, fid, trace size and MD5, and the TraceData are not
        // parceled, so they come back at their defaults.
        dest.writeString(type);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(targetType);
        dest.writeInt(targetValue);
        dest.writeInt(miles);
        dest.writeInt(duration);
        dest.writeInt(calorie);
        dest.writeFloat(avgHeartRate);
        dest.writeInt(stepCount);
        dest.writeString(traceFilePath);
    }

    /**
     * Raw Creator whose createFromParcel and newArray return Object and Object[], delegating to
     * the typed helpers below.
     */
    public static final Creator<SportData> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public SportData readFromParcel(Parcel source) {
            SportData data = new SportData();
            data.type = source.readString();
            data.startTime = source.readLong();
            // The parcel carries no timestamp, so it is rebuilt from startTime, as setStartTime
            // would do.
            data.timestamp = data.startTime;
            data.endTime = source.readLong();
            data.targetType = source.readString();
            data.targetValue = source.readInt();
            data.miles = source.readInt();
            data.duration = source.readInt();
            data.calorie = source.readInt();
            data.avgHeartRate = source.readFloat();
            data.stepCount = source.readInt();
            data.traceFilePath = source.readString();

            return data;
        }

        public SportData[] createArray(int size) {
            return new SportData[size];
        }
    };
}
