package cn.dradaria.fitapp.cloud.base;

/**
 * Carries only the device id, which unbindDevice sets to the bonded address.
 */
public class UnboundDeviceRequest {

    private String deviceId;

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

}
