/*
 * Runnable that pulls weekly sleep statistics: run forwards the WeekSleepRequest and callback to
 * pullSleepWeekData on a new FitCloudImpl, and results arrive only through the callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.WeekSleepRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 睡眠周统计数据
 */
public class SleepWeekDataTask implements Runnable {
    private ResponseHandler service;

    private WeekSleepRequest request;

    private ResultCallback callback;

    /**
     * Arguments are stored unchecked, and each call of run repeats the same request.
     */
    public SleepWeekDataTask(WeekSleepRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.pullSleepWeekData(request, callback);
    }
}
