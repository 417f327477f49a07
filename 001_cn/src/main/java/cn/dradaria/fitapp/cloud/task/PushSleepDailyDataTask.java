/*
 * Runnable that uploads one day of sleep data: run hands the DailySleepDataRequest and callback to
 * pushSleepDailyData on this task's own FitCloudImpl.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.DailySleepDataRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

public class PushSleepDailyDataTask implements Runnable {
    private ResponseHandler service;

    private DailySleepDataRequest request;

    private ResultCallback callback;

    /**
     * The request is kept by reference, so changes made to it before run executes are what gets
     * pushed.
     */
    public PushSleepDailyDataTask(DailySleepDataRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.pushSleepDailyData(request, callback);
    }

}
