package cn.dradaria.fitapp.cloud.base;

import cn.dradaria.fitapp.home.data.SleepDailyReportData;

import java.util.List;

public class DailySleepDataRequest {
    /**
     * the sleep records
     */
    private List<SleepDailyReportData> sleepRecords;

    /**
     * get sleep records
     * @return sleep records
     */
    public List<SleepDailyReportData> getSleepRecords() {
        return sleepRecords;
    }

    /**
     * set sleep records
     * @param sleepRecords sleep records
     */
    public void setSleepRecords(List<SleepDailyReportData> sleepRecords) {
        // Keeps the caller's list itself, not a copy, so any later change to that list is shared
        // with this request.
        this.sleepRecords = sleepRecords;
    }
}
