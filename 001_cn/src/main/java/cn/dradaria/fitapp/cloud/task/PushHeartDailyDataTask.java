/*
 * Runnable that uploads one day of heart-rate data: run hands the DailyHeartDataRequest and
 * callback to pushHeartDailyData on this task's own FitCloudImpl.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.DailyHeartDataRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

public class PushHeartDailyDataTask implements Runnable {
    private ResponseHandler service;

    private DailyHeartDataRequest request;

    private ResultCallback callback;

    /**
     * The request is kept by reference, so changes made to it before run executes are what gets
     * pushed.
     */
    public PushHeartDailyDataTask(DailyHeartDataRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.pushHeartDailyData(request, callback);
    }

}
