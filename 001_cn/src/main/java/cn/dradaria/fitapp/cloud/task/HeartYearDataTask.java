/*
 * Runnable that pulls yearly heart-rate statistics: run forwards the YearHeartRequest and callback
 * to pullHeartYearData on a new FitCloudImpl, with results delivered only to that callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.YearHeartRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 心率年统计数据
 */
public class HeartYearDataTask implements Runnable {
    private ResponseHandler service;

    private YearHeartRequest request;

    private ResultCallback callback;

    /**
     * Nothing is validated here, so a null request or callback is passed on as is.
     */
    public HeartYearDataTask(YearHeartRequest request, ResultCallback callback) {
        service = new FitCloudImpl();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
    	service.pullHeartYearData(request, callback);
    }
}
