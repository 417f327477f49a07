package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.SysDataPullRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 从服务器拉取健康数据
 */
public class PullSyncDataTask implements Runnable {
    private ResponseHandler service;

    private SysDataPullRequest request;

    private ResultCallback callback;

    /**
     * Pulls through pullSyncData on a new FitCloudImpl; request and callback are forwarded
     * unchanged and unchecked.
     */
    public PullSyncDataTask(SysDataPullRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.pullSyncData(request, callback);
    }
}
