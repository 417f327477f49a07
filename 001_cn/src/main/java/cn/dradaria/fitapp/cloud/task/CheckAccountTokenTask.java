/*
 * Runnable that checks an account token through the cloud service; run passes the
 * ReportInfoRequest and callback to checkAccountToken, and the answer comes back only via that
 * callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.ReportInfoRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 检查token是否过期
 */
public class CheckAccountTokenTask implements Runnable {

    private ResponseHandler service;

    private ReportInfoRequest request;

    private ResultCallback callback;

    /**
     * Neither argument is null-checked, and calling run again sends the same request a second
     * time.
     */
    public CheckAccountTokenTask(ReportInfoRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.checkAccountToken(request, callback);
    }

}
