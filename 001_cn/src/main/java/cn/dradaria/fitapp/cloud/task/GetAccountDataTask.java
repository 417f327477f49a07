package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.BlankRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

public class GetAccountDataTask implements Runnable {
    private ResponseHandler service;

    private BlankRequest request;

    private ResultCallback callback;

    /**
     * BlankRequest carries no parameters; run forwards it with the callback to getAccountData on
     * a fresh FitCloudImpl.
     */
    public GetAccountDataTask(BlankRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.getAccountData(request, callback);

    }
}
