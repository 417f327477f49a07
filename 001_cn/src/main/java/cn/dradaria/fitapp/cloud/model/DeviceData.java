/*
 * Serializable description of the phone client: vendor, model, device id and its IMEI and MEID
 * strings.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

/**
 * 手机客户端设备信息.
 */
public class DeviceData implements Serializable {
    private static final long serialVersionUID = -7719977138775731111L;
    private String vendor;
    private String model;
    private String device_id;
    /**
     * The two IMEI slots and the MEID are plain strings. Any that are never set stay null, with no
     * format check.
     */
    private String imei1;
    private String imei2;
    private String meid;
    public String getDevice_id() {
        return device_id;
    }
    public String getImei1() {
        return imei1;
    }
    public String getImei2() {
        return imei2;
    }
    public String getMeid() {
        return meid;
    }
    public String getModel() {
        return model;
    }
    public String getVendor() {
        return vendor;
    }
    public void setDevice_id(String deviceId) {
        this.device_id = deviceId;
    }
    public void setImei1(String imei1) {
        this.imei1 = imei1;
    }
    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }
    public void setMeid(String meid) {
        this.meid = meid;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
