package cn.dradaria.fitapp.cloud.base;

/**
 * getMonthSleepData stores its start time here as an unparsed string.
 */
public class MonthSleepRequest {

    /**
     * the month sleep data time info
     */
    private String date;

    /**
     * get date
     * 
     * @return date
     */
    public String getDate() {
        return date;
    }

    /**
     * set date
     * 
     * @param date month time
     */
    public void setDate(String date) {
        this.date = date;
    }
}
