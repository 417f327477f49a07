/*
 * Runnable that uploads one day of sport data: run hands the DailyHealthDataRequest and callback
 * to pushSportDailyData on this task's own FitCloudImpl.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.DailyHealthDataRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

public class PushSportDailyDataTask implements Runnable {
    private ResponseHandler service;

    private DailyHealthDataRequest request;

    private ResultCallback callback;

    /**
     * The request is kept by reference, so any changes made to it before run executes are what
     * gets pushed.
     */
    public PushSportDailyDataTask(DailyHealthDataRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.pushSportDailyData(request, callback);
    }

}
