/*
 * Runnable that pulls monthly sleep statistics: run forwards the MonthSleepRequest and callback to
 * pullSleepMonthData on a new FitCloudImpl, and results arrive only through the callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.MonthSleepRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 睡眠月统计数据
 */
public class SleepMonthDataTask implements Runnable {
    private ResponseHandler service;

    private MonthSleepRequest request;

    private ResultCallback callback;

    /**
     * Arguments are stored unchecked, and each call of run repeats the same request.
     */
    public SleepMonthDataTask(MonthSleepRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.pullSleepMonthData(request, callback);
    }
}
