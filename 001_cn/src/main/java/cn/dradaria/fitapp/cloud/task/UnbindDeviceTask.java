/*
 * Runnable that unbinds a device through the cloud service: run passes the UnboundDeviceRequest
 * and callback to unbindDevice, and the outcome is reported only through that callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.UnboundDeviceRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 解绑设备
 */
public class UnbindDeviceTask implements Runnable {
    private ResponseHandler service;

    private UnboundDeviceRequest request;

    private ResultCallback callback;

    /**
     * Each task gets its own FitCloudImpl object, and neither argument is checked.
     */
    public UnbindDeviceTask(UnboundDeviceRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.unbindDevice(request, callback);
    }
}
