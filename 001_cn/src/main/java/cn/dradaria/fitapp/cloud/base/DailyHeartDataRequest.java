package cn.dradaria.fitapp.cloud.base;

import cn.dradaria.fitapp.cloud.model.HeartRateReportData;

import java.util.List;

public class DailyHeartDataRequest {

    /**
     * the heart records
     */
    private List<HeartRateReportData> heartRecords;

    /**
     * get heart records
     * @return heart records
     */
    public List<HeartRateReportData> getHeartRecords() {
        return heartRecords;
    }

    /**
     * set heart records
     * @param heartRecords heart records
     */
    public void setHeartRecords(List<HeartRateReportData> heartRecords) {
        // Keeps the caller's list itself, not a copy, so any later change to that list is shared
        // with this request.
        this.heartRecords = heartRecords;
    }
}
