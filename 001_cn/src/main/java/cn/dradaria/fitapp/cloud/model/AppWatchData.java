/*
 * Pairs the phone's DeviceData, under app, with the band's DeviceInfo, under watch, in one
 * serializable object. A field-name mapper reads the keys app and watch.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

/**
 * 手机客户端设备和手环信息.
 */
public class AppWatchData implements Serializable {
    private static final long serialVersionUID = -6740786621656534523L;
    private DeviceData app;
    private DeviceInfo watch;
    public DeviceData getApp() {
        return app;
    }
    public DeviceInfo getWatch() {
        return watch;
    }
    public void setApp(DeviceData app) {
        this.app = app;
    }
    public void setWatch(DeviceInfo watch) {
        this.watch = watch;
    }
}
