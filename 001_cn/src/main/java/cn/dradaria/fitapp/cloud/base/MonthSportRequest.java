package cn.dradaria.fitapp.cloud.base;

/**
 * getMonthSportData stores its start time here as an unparsed string.
 */
public class MonthSportRequest {

    /**
     * the query month info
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
