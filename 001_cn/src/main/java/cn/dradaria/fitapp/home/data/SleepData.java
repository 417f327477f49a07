/*
 * Room entity for one sleep session: start and end times, SleepStage entries stored through
 * SleepSegmentConverter, and derived awake, deep, light and total durations that are kept out of
 * the table. parseJson fills the object from a JSON record, and toJson writes the same keys back.
 * computeDurations rebuilds the totals after setDetail and parseJson, and the getters also call it
 * while the total is 0. The fields uploaded, userId and deviceId and the method setTimestamp come
 * from Record.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.TypeConverters;
import android.text.TextUtils;
import cn.dradaria.fitapp.home.db.converter.SleepSegmentConverter;

import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class SleepData extends Record {

    /**
     * Resolved once at class load: ids 4, 5, 201, 200, 6 and 7 give "start_time", "end_time",
     * "detail", "type", "uploaded" and "user_id".
     */
    private static final String START_TIME_KEY = ColumnDef.forId(4).getName();
    private static final String END_TIME_KEY = ColumnDef.forId(5).getName();
    private static final String DETAIL_KEY = ColumnDef.forId(201).getName();
    private static final String TYPE_KEY = ColumnDef.forId(200).getName();
    private static final String UPLOADED_KEY = ColumnDef.forId(6).getName();
    private static final String USER_ID_KEY = ColumnDef.forId(7).getName();

    @ColumnInfo()
    private long startTime = -1;

    @ColumnInfo
    private long endTime = -1;

    @TypeConverters(SleepSegmentConverter.class)
    private List<SleepStage> detail = new ArrayList<>();

    @Ignore
    private int sleepDuration;

    @Ignore
    private int awakeDuration;

    @Ignore
    private int deepSleepDuration;

    @Ignore
    private int lightSleepDuration;

    public SleepData() {
    }

    /**
     * Sets startTime and the Record timestamp together, as setStartTime does, so both hold the
     * same value.
     */
    @Ignore
    public SleepData(long startTime) {
        this.startTime = startTime;
        setTimestamp(startTime);
    }

    // Totals the stage lengths by stage type; stages without valid times are logged and skipped
    private void computeDurations() {
        // A null list leaves the old totals in place; otherwise they are reset below, so repeated
        // calls give the same result.
        if (detail == null) {
            return;
        }
        sleepDuration = 0;
        awakeDuration = 0;
        deepSleepDuration = 0;
        lightSleepDuration = 0;
        for (SleepStage s : detail) {
            // Stages left at the -1 default, or at 0, are skipped and add nothing to any total.
            if (s.endTime <= 0 || s.startTime <= 0) {
                LogUtils.error("SleepData", "data error, " + endTime + " & " + startTime);
                continue;
            }
            // Example: deep 1000–4000, light 4000–6000 and awake 6000–6500 give deep 3000, light
            // 2000, awake 500 and sleepDuration 5000. += narrows the long to int, other stage
            // names add nothing, and a null stage name makes the String switch throw
            // NullPointerException.
            long duration = s.endTime - s.startTime;
            switch (s.stage) {
                case "awake":
                    awakeDuration += duration;
                    break;
                case "deep":
                    deepSleepDuration += duration;
                    break;
                case "light":
                    lightSleepDuration += duration;
                    break;
            }
        }
        sleepDuration = deepSleepDuration + lightSleepDuration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        setTimestamp(startTime);
    }

    /**
     * Keeps the caller's list and recomputes the durations from it at once.
     */
    public void setDetail(List<SleepStage> detail) {
        this.detail = detail;
        computeDurations();
    }

    public void parseJson(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        // "uploaded" and "user_id" are optional, and a missing one keeps the old value;
        // "start_time", "end_time" and "detail" are required, and getLong or getJSONArray throws
        // JSONException without them.
        if (json.has(UPLOADED_KEY)) {
            uploaded = json.getBoolean(UPLOADED_KEY);
        }
        if (json.has(USER_ID_KEY)) {
            userId = json.getString(USER_ID_KEY);
        }
        // Without a "deviceId" key, the bonded address from SocketUtils is used.
        deviceId = json.has("deviceId") ? json.getString("deviceId") : SocketUtils.getBondedAddress();
        startTime = json.getLong(START_TIME_KEY);
        setTimestamp(startTime);
        endTime = json.getLong(END_TIME_KEY);
        JSONArray sleep = json.getJSONArray(DETAIL_KEY);
        // Empties the current list in place, so a list handed to setDetail earlier is emptied and
        // refilled as well; a null detail makes this throw.
        detail.clear();
        for (int i = 0; i < sleep.length(); i++) {
            JSONObject item = sleep.getJSONObject(i);
            SleepStage sleepStage = new SleepStage();
            sleepStage.parseJson(item);
            detail.add(sleepStage);
        }
        computeDurations();
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<SleepStage> getDetail() {
        return detail;
    }

    /**
     * 0 doubles as "not computed yet", so a session with no deep or light time recomputes on every
     * call; the reset inside computeDurations keeps the result the same.
     */
    public int getSleepDuration() {
        if (sleepDuration == 0) {
            computeDurations();
        }
        return sleepDuration;
    }

    public int getAwakeDuration() {
        if (sleepDuration == 0) {
            computeDurations();
        }
        return awakeDuration;
    }

    public int getDeepSleepDuration() {
        if (sleepDuration == 0) {
            computeDurations();
        }
        return deepSleepDuration;
    }

    public int getLightSleepDuration() {
        if (sleepDuration == 0) {
            computeDurations();
        }
        return lightSleepDuration;
    }


    /**
     * Writes the keys parseJson reads, so parseJson(toJson()) restores the times, stages, uploaded
     * flag and user id. org.json drops the "user_id" mapping when userId is null, and parseJson
     * treats it as absent.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(UPLOADED_KEY, uploaded);
        json.put(USER_ID_KEY, userId);
        json.put(START_TIME_KEY, startTime);
        json.put("deviceId", deviceId);
        // The value written is deviceId, or the bonded address when deviceId is null or empty.
        json.put("deviceId", TextUtils.isEmpty(deviceId) ? SocketUtils.getBondedAddress() : deviceId);
        json.put(END_TIME_KEY, endTime);
        JSONArray array = new JSONArray();
        for (SleepStage s : detail) {
            array.put(s.toJson());
        }
        json.put(DETAIL_KEY, array);
        return json;
    }

    @Override
    public String toString() {
        return "SleepData{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", detail=" + detail +
                ", sleepDuration=" + sleepDuration +
                ", awakeDuration=" + awakeDuration +
                ", deepSleepDuration=" + deepSleepDuration +
                ", lightSleepDuration=" + lightSleepDuration +
                '}';
    }

    public static class SleepStage extends Record {

        private long startTime = -1;
        private long endTime = -1;
        private String stage;

        public String getStage() {
            return stage;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setStage(String stage) {
            this.stage = stage;
        }

        /**
         * All three keys are required and read in this order, so a missing "end_time" throws
         * JSONException after stage and startTime have already changed.
         */
        public void parseJson(JSONObject json) throws JSONException {
            if (json == null) {
                return;
            }
            stage = json.getString(TYPE_KEY);
            startTime = json.getLong(START_TIME_KEY);
            endTime = json.getLong(END_TIME_KEY);
        }

        public long getStartTime() {
            return startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(TYPE_KEY, stage);
            json.put(START_TIME_KEY, startTime);
            json.put(END_TIME_KEY, endTime);
            return json;
        }

        @Override
        public String toString() {
            return "[" +
                    startTime +
                    "," + endTime +
                    "," + stage +
                    "]";
        }
    }
}
