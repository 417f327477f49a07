package cn.dradaria.fitapp.cloud.base;

/**
 * Holds the same device id and date range as SysDataPullRequest, plus a data type. All four values
 * are plain strings stored without parsing or checks, and any field left unset stays null.
 */
public class HealthRecordRequest {

    /**
     * the device id value
     */
    private String deviceId;

    /**
     * the start date
     */
    private String startDate;

    /**
     * the end date
     */
    private String endDate;

    /**
     * the data type
     */
    private String dataType;

    /**
     * get device id
     * 
     * @return device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * set device id
     * 
     * @param deviceId device id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * get start date
     * 
     * @return start date
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * set start date
     * 
     * @param startDate start date
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * get end date
     * 
     * @return end date
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * set end date
     * 
     * @param endDate end date
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * get data type
     * 
     * @return data type
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * set data type
     * 
     * @param dataType data type
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

}
