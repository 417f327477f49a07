/*
 * Holds the reply to a new-band bind request: a bound flag, a validity time and the band's
 * DeviceInfo.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

/**
 * 新手环绑定接口用来存放接口返回的信息.
 */
public class BoundDeviceData implements Serializable {
    private static final long serialVersionUID = 3002701608106537147L;
    /**
     * Starts at -1. The implicit no-arg constructor runs this initializer, so -1 remains whenever
     * the value is never set, which keeps it apart from 0.
     */
    private int is_bound = -1;
    /**
     * A long that defaults to 0 when unset, with no unit given in this class.
     */
    private long valid_time;
    private DeviceInfo watch_device;
    public int getIs_bound() {
        return is_bound;
    }
    public long getValid_time() {
        return valid_time;
    }
    public DeviceInfo getWatch_device() {
        return watch_device;
    }
    public void setIs_bound(int isBound) {
        this.is_bound = isBound;
    }
    public void setValid_time(long validTime) {
        this.valid_time = validTime;
    }
    public void setWatch_device(DeviceInfo watchDevice) {
        this.watch_device = watchDevice;
    }

    @Override
    public String toString() {
        return "BoundDeviceData{" +
                "is_bound=" + is_bound +
                ", valid_time=" + valid_time +
                ", watch_device=" + watch_device +
                '}';
    }
}
