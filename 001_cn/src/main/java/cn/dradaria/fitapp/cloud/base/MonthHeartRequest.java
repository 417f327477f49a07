package cn.dradaria.fitapp.cloud.base;

/**
 * getMonthHeartData stores its start time here as an unparsed string.
 */
public class MonthHeartRequest {

    /**
     * month heart data time info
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
