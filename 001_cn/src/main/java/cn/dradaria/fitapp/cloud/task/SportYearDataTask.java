/*
 * Runnable that pulls yearly sport statistics: run forwards the YearSportRequest and callback to
 * pullSportYearData on a new FitCloudImpl, and results arrive only through the callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.YearSportRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 运动年统计数据
 */
public class SportYearDataTask implements Runnable {
    private ResponseHandler service;

    private YearSportRequest request;

    private ResultCallback callback;

    /**
     * Arguments are stored unchecked, and each call of run repeats the same request.
     */
    public SportYearDataTask(YearSportRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
    	service.pullSportYearData(request, callback);
    }
}
