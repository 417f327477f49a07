package cn.dradaria.fitapp.cloud.base;

import cn.dradaria.fitapp.cloud.model.SportReportData;

import java.util.List;

public class DailyHealthDataRequest {

    /**
     * the health records
     */
    private List<SportReportData> healthRecords;

    /**
     * get health records
     * @return health records
     */
    public List<SportReportData> getHealthRecords() {
        return healthRecords;
    }

    /**
     * set health records
     * @param healthRecords health records
     */
    public void setHealthRecords(List<SportReportData> healthRecords) {
        // Keeps the caller's list itself, not a copy, so any later change to that list is shared
        // with this request.
        this.healthRecords = healthRecords;
    }
}
