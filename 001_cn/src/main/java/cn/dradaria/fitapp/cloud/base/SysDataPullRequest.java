package cn.dradaria.fitapp.cloud.base;

/**
 * Filled by SysDataManager.sysDataPull. The dates are opaque strings here: nothing parses them or
 * checks that start is not after end, and a null is kept as is.
 */
public class SysDataPullRequest {

    /**
     * the device id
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
}
