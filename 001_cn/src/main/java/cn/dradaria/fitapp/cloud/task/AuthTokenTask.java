/*
 * Runnable that asks the cloud service for an access token in exchange for a WeChat client code.
 * Nothing happens until a thread or executor calls run, and the result reaches the caller only
 * through the supplied callback.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.HealthRecordRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.impl.FitCloudImpl;

/**
 * 通过微信的code，获取access_token
 *
 */
public class AuthTokenTask implements Runnable {
    private ResponseHandler service;

    private ResultCallback callback;

    private String clientCode;

    public AuthTokenTask(String wxClientCode, ResultCallback callback) {
        service = new FitCloudImpl();
        this.callback = callback;
        this.clientCode = wxClientCode;
    }

    @Override
    public void run() {
        // The general-purpose HealthRecordRequest carries the token parameters in fields named for
        // other things: fixed strings go into deviceId and endDate, the client code into dataType,
        // and the literal authorization_code into startDate, so these assignments must match what
        // getWxAccessToken reads.
        HealthRecordRequest healthRecordRequest = new HealthRecordRequest();
        healthRecordRequest.setDeviceId("YOUR_WECHAT_APP_ID");
        healthRecordRequest.setDataType(clientCode);
        healthRecordRequest.setStartDate("authorization_code");
        healthRecordRequest.setEndDate("YOUR_WECHAT_APP_SECRET");
        service.getWxAccessToken(healthRecordRequest, callback);
    }
}
