package cn.dradaria.fitapp.cloud.base;

/**
 * getWeekSportData stores its start time here as an unparsed string.
 */
public class WeekSportRequest {

    /**
     * the query week info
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
     * @param date week time
     */
    public void setDate(String date) {
        this.date = date;
    }
}
