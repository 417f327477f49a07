package cn.dradaria.fitapp.cloud.base;

import cn.dradaria.fitapp.cloud.model.DataTypeList;

import java.util.List;

public class SysDataPushRequest {

    /**
     * the daily record list
     */
    private List<DataTypeList> dailyRecords;

    /**
     * get daily record list
     *
     * @return daily record list
     */
    public List<DataTypeList> getDailyRecords() {
        return dailyRecords;
    }

    /**
     * set daily record list
     *
     * @param dailyRecords daily record list
     */
    public void setDailyRecords(List<DataTypeList> dailyRecords) {
        // Keeps the caller's list itself, not a copy, so any later change to that list is shared
        // with this request.
        this.dailyRecords = dailyRecords;
    }
}
