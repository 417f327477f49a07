/*
 * Runnable that binds a device through the cloud service: run hands the stored BoundDeviceRequest
 * and callback to bindDevice, and the outcome reaches the caller only through that callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.BoundDeviceRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 绑定设备
 */
public class BindDeviceTask implements Runnable {
    private ResponseHandler service;

    private BoundDeviceRequest request;

    private ResultCallback callback;

    /**
     * Each task creates its own FitCloudImpl object, and neither argument is checked here.
     */
    public BindDeviceTask(BoundDeviceRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.bindDevice(request, callback);
    }
}
