/*
 * Wraps a SleepMonthData with an int date and an int type; the four constants number daily, week,
 * month and year as 1 to 4.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

public class SleepReportData implements Serializable {
    private static final long serialVersionUID = -624885922145489312L;
    public static final int DAILY_TYPE = 1;
    public static final int WEEK_TYPE = 2;
    public static final int MONTH_TYPE = 3;
    public static final int YEART_TYPE = 4;
    private int date;
    /**
     * Nothing here checks that type is one of the four constants; any int is stored as given.
     */
    private int type;

    private SleepMonthData sleep;

    public int getDate() {
        return date;
    }

    public SleepMonthData getSleep() {
        return sleep;
    }

    public int getType() {
        return type;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setSleep(SleepMonthData sleep) {
        this.sleep = sleep;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The int date is printed between single quotes, so date 7 and type 3 print as date='7',
        // type=3.
        return "SleepMonthReportData{" + "date='" + date + '\''
                + ", type=" + type
                + ", sleep=" + sleep
                + '}';
    }

}
