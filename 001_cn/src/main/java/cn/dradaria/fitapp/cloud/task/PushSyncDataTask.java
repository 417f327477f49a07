package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.SysDataPushRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * push 健康数据到服务器
 */
public class PushSyncDataTask implements Runnable {
    private ResponseHandler service;

    private SysDataPushRequest request;

    private ResultCallback callback;

    /**
     * Pushes through pushSyncData on a new FitCloudImpl; request and callback are forwarded
     * unchanged, with no checks in this task.
     */
    public PushSyncDataTask(SysDataPushRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.pushSyncData(request, callback);
    }

}
