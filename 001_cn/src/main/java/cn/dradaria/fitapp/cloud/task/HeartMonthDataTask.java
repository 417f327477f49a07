/*
 * Runnable that pulls monthly heart-rate statistics: run forwards the MonthHeartRequest and
 * callback to pullHeartMonthData on a new FitCloudImpl, with results delivered only to that
 * callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.MonthHeartRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 心率月统计数据
 */
public class HeartMonthDataTask implements Runnable {
    private ResponseHandler service;

    private MonthHeartRequest request;

    private ResultCallback callback;

    /**
     * Nothing is validated here, so a null request or callback is passed on as is.
     */
    public HeartMonthDataTask(MonthHeartRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
    	service.pullHeartMonthData(request, callback);
    }
}
