/*
 * Serializable holder pairing a date string with a SleepCloudData value and an int type, which
 * callers set to one of the four constants below.
 */
package cn.dradaria.fitapp.home.data;

import cn.dradaria.fitapp.cloud.model.SleepCloudData;

import java.io.Serializable;

public class SleepDailyReportData implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize; changing it makes them fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 8183123887717151132L;

    public static final int DAILY_TYPE = 1;
    public static final int WEEK_TYPE = 2;
    public static final int MONTH_TYPE = 3;
    public static final int YEART_TYPE = 4;

    private String date;
    /**
     * Serializing this object also serializes this field, which fails unless the SleepCloudData
     * instance is Serializable or null.
     */
    private SleepCloudData sleep;
    private int type;

    public String getDate() {
        return date;
    }

    public SleepCloudData getSleep() {
        return sleep;
    }

    public int getType() {
        return type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSleep(SleepCloudData sleep) {
        this.sleep = sleep;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SleepDailyReportData{" +
                "date='" + date + '\'' +
                ", type=" + type +
                ", sleep=" + sleep +
                '}';
    }
}
