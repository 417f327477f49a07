package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

/**
 * Heart-rate report for one period, holding a date, a period type and its HeartRateStats.
 */
public class HeartRateReportData implements Serializable {
    private static final long serialVersionUID = 4533876599664890720L;
    /**
     * The type field takes these codes: 1 for day, 2 for week, 3 for month and 4 for year.
     */
    public final static int DAILY_TYPE = 1;
    public final static int WEEK_TYPE = 2;
    public final static int MONTH_TYPE = 3;
    public final static int YEART_TYPE = 4;
    private int date;
    private int type;
    private HeartRateStats heart_rate;
    public int getDate() {
        return date;
    }
    public HeartRateStats getHeart_rate() {
        return heart_rate;
    }
    public int getType() {
        return type;
    }
    public void setDate(int date) {
        this.date = date;
    }
    public void setHeart_rate(HeartRateStats heartRate) {
        this.heart_rate = heartRate;
    }
    public void setType(int type) {
        this.type = type;
    }
    @Override
    public String toString() {
        // The date is an int but is printed inside quotes, so date 20 shows as date='20'.
        return "HeartRateReportData{" +
                "date='" + date + '\'' +
                ", type=" + type +
                ", heart_rate=" + heart_rate +
                '}';
    }
}
