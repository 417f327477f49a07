/*
 * Mutable holder for one sampled value with a date-time string, a status and a device id; no field
 * is validated or parsed. status starts at -1 rather than 0 until setStatus is called.
 */
package cn.dradaria.fitapp.home.data;

public class SampleRecord {
    private int value;
    private String dateTime;
    private int status = -1;
    private String deviceId;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getStatus() {
        return status;
    }
}
