/*
 * Holds a bind-type code and the band's DeviceInfo returned by the new-band bind request. The type
 * defaults to 0 when unset.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

/**
 * 新手环绑定接口用来存放接口返回的信息.
 */
public class BoundTypeData implements Serializable {
    private static final long serialVersionUID = 4385321914957998718L;
    private int bound_type;
    private DeviceInfo watch_device;

    public int getBound_type() {
        return bound_type;
    }

    public DeviceInfo getWatch_device() {
        return watch_device;
    }

    public void setBound_type(int boundType) {
        this.bound_type = boundType;
    }

    public void setWatch_device(DeviceInfo watchDevice) {
        this.watch_device = watchDevice;
    }
}
