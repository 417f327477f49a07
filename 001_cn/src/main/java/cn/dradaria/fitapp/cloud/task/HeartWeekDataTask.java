/*
 * Runnable that pulls weekly heart-rate statistics: run forwards the WeekHeartRequest and callback
 * to pullHeartWeekData on a new FitCloudImpl, with results delivered only to that callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.WeekHeartRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 心率周统计数据
 */
public class HeartWeekDataTask implements Runnable {
    private ResponseHandler service;

    private WeekHeartRequest request;

    private ResultCallback callback;

    /**
     * Nothing is validated here, so a null request or callback is passed on as is.
     */
    public HeartWeekDataTask(WeekHeartRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.pullHeartWeekData(request, callback);
    }
}
