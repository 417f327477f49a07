/*
 * A single heart-rate reading made of start time, value and type, on top of Record's upload flag,
 * ids and timestamp. It is filled either from JSON by parseJson or through setters. startTime and
 * the Record timestamp stay equal, because setStartTime and parseJson both copy one into the
 * other.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.fitapp.sync.SocketUtils;

@Entity
public class HeartRateData extends Record {
    private static final String START_TIME_KEY = ColumnDef.forId(4).getName();
    private static final String VALUE_KEY = ColumnDef.forId(101).getName();
    private static final String TYPE_KEY = ColumnDef.forId(100).getName();
    @ColumnInfo
    private long startTime;
    private int value;
    private int type;

    public long getStartTime() {
        return startTime;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        setTimestamp(startTime);
    }

    public void parseJson(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }

        // The Record fields are optional, and a missing deviceId falls back to
        // SocketUtils.getBondedAddress(); the three reading keys below are required and throw
        // JSONException when absent.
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

        startTime = json.getLong(START_TIME_KEY);
        value = json.getInt(VALUE_KEY);
        type = json.getInt(TYPE_KEY);
        setTimestamp(startTime);
    }

    public int getValue() {
        return value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // Prints only the reading fields, not the Record ones.
        return "HeartRateData{" +
                "startTime=" + startTime +
                ", value=" + value +
                ", type=" + type +
                '}';
    }
}
