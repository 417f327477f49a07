/*
 * Runnable that fetches details for a bound device: run passes the BoundInfoRequest and callback
 * to getDeviceDetail on the task's own FitCloudImpl, and results come back only through the
 * callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.BoundInfoRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

public class DeviceDetailTask implements Runnable {
    private ResponseHandler service;

    private BoundInfoRequest request;

    private ResultCallback callback;

    public DeviceDetailTask(BoundInfoRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.getDeviceDetail(request, callback);
    }
}
