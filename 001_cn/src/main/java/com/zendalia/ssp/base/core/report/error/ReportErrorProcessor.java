/*
 * Sends one JSON error payload to the report-error URL through AbsNetProcessor. A non-200 reply,
 * an error callback or a network error writes the payload back into error_cache via
 * ReportErrorManager so it can be retried. A 200 reply body goes to saveEroSwitch to update the
 * switch and filter list. process sends nothing while the global switch is off.
 */
package com.zendalia.ssp.base.core.report.error;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

class ReportErrorProcessor extends AbsNetProcessor {

    private String mUrl;
    private String mJsonData;

    ReportErrorProcessor(String json) {
        this.mJsonData = json;
        try {
            // If building the parameters throws, mUrl stays null and that null is later passed to
            // ReportErrorTask.
            mUrl = HttpUrlSetting.getReportErrorUrl() + ParameterInfoProducer.appendCommonParameter();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected AbsNetTask createNetTask() {

        return new ReportErrorTask(mUrl,mJsonData);
    }

    @Override
    public void onDataReceived(HttpResult result) throws Exception {

        // Any status other than 200 re-caches the payload for the next batch resend.
        if (result.getCode() != HttpURLConnection.HTTP_OK) {
            ReportErrorManager.getInstance().addEroHistory(mJsonData);
            return;
        }

        String data = result.getString();
        ReportErrorManager.getInstance().saveEroSwitch(data);

    }

    @Override
    public void onErrorReceived(String code, int requestId) {
        ReportErrorManager.getInstance().addEroHistory(mJsonData);
    }

    @Override
    public void onNetworkError() {
        ReportErrorManager.getInstance().addEroHistory(mJsonData);

    }
    @Override
    public void process() {
        // While the switch is off, the payload is neither sent nor cached, so the report is lost.
        if(!ReportErrorManager.sErrorSwitch)
            return;
        super.process();
    }
}
