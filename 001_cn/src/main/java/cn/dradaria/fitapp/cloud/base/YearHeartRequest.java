package cn.dradaria.fitapp.cloud.base;

/**
 * getYearHeartData stores its start time here as an unparsed string.
 */
public class YearHeartRequest {

    /**
     * the year heart data time info value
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
     * @param date year time
     */
    public void setDate(String date) {
        this.date = date;
    }
}
