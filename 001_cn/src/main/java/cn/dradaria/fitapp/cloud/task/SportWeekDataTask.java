/*
 * Runnable that pulls weekly sport statistics: run forwards the WeekSportRequest and callback to
 * pullSportWeekData on a new FitCloudImpl, and results arrive only through the callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.WeekSportRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 运动周统计数据
 */
public class SportWeekDataTask implements Runnable {
    private ResponseHandler service;

    private WeekSportRequest request;

    private ResultCallback callback;

    /**
     * Arguments are stored unchecked, and each call of run repeats the same request.
     */
    public SportWeekDataTask(WeekSportRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.pullSportWeekData(request, callback);
    }
}
