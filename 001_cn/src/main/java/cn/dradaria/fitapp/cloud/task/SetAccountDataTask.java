package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.BoundInfoHolder;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

public class SetAccountDataTask implements Runnable {
    private ResponseHandler service;

    private BoundInfoHolder request;

    private ResultCallback callback;

    /**
     * Takes a BoundInfoHolder rather than a request class; run forwards it and the callback to
     * setAccountData unchanged.
     */
    public SetAccountDataTask(BoundInfoHolder request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.setAccountData(request, callback);
    }
}
