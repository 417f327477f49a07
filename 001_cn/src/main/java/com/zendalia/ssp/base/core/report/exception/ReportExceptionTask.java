/*
 * Posts cached crash records as one UTF-8 JSON body of the form {"exception":[...]}, with one
 * array element per row returned by getExceptionCaches. run reads the cache first and sends
 * nothing when it is empty or cannot be built. Otherwise the base task performs the POST request,
 * with this class supplying the URL and the body.
 */
package com.zendalia.ssp.base.core.report.exception;

import android.text.TextUtils;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

class ReportExceptionTask extends AbsNetTask {

    private String mExceptionData;

    ReportExceptionTask() {
        super(AbsNetTask.ReqType.Post);
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Each stored row is parsed back into a JSONObject; one row that fails to parse makes the
     * whole result null, so nothing is sent and the rows stay cached. HashMap iteration means the
     * array order does not follow row id.
     */
    private String getExceptionData(){
        try{
            Map<String,String> exceptionCaches = ReportExceptionManager.getInstance().getExceptionCaches();
            if(exceptionCaches.isEmpty()){
                return null;
            }
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object().key("exception").array();
            for(Map.Entry<String,String> entry : exceptionCaches.entrySet()){
                jsonStringer.value(new JSONObject(entry.getValue()));
            }
            jsonStringer.endArray().endObject();
            return jsonStringer.toString();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public void run() {
        // Must be assigned before super.run so that getEntity has a body to encode.
        mExceptionData = getExceptionData();
        if(TextUtils.isEmpty(mExceptionData)){
            LogUtils.w("没有异常日志上报");
            return;
        }
        super.run();
    }

    @Override
    protected String getUrl() throws Exception {
        // The report URL template is filled with "SSP_SDK", and then the common query parameters
        // are appended.
        String url = String.format(HttpUrlSetting.getReportExceptionUrl(), "SSP_SDK");
        url += ParameterInfoProducer.appendCommonParameter();
        return url;
    }

    @Override
    protected void onAddHeaders(HttpURLConnection connection) {

    }

    @Override
    protected byte[] getEntity() {
        try {
            return mExceptionData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.ADD_NEW;
    }
}
