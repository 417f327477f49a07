/*
 * Runnable that pulls monthly sport statistics: run forwards the MonthSportRequest and callback to
 * pullSportMonthData on a new FitCloudImpl, and results arrive only through the callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.MonthSportRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 运动月统计数据
 */
public class SportMonthDataTask implements Runnable {
    private ResponseHandler service;

    private MonthSportRequest request;

    private ResultCallback callback;

    /**
     * Arguments are stored unchecked, and each call of run repeats the same request.
     */
    public SportMonthDataTask(MonthSportRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        service.pullSportMonthData(request, callback);
    }
}
