package cn.dradaria.fitapp.cloud.base;

/**
 * getYearSportData stores its start time here as an unparsed string.
 */
public class YearSportRequest {

    /**
     * the query year info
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
