/*
 * Gates and runs a crash-log upload by checking the stored switch against the network type and the
 * time since the last success. Once both checks pass, it lets the base processor run a
 * ReportExceptionTask. A successful response records the current time and clears the cached rows;
 * failures are only logged.
 */
package com.zendalia.ssp.base.core.report.exception;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.Utils;

class ReportExceptionProcessor extends AbsNetProcessor {

    @Override
    protected AbsNetTask createNetTask() {
        return new ReportExceptionTask();
    }

    /**
     * With the default switch of 0, upload is allowed only when the network type is 0 or lower;
     * for example, a switch of 2 allows types 1 and 2 but not 3.
     */
    private boolean isReportCrashLog(){
        int netType = NetworkUtils.getNetType();
        int switchTag = Utils.getSp().getInt(ReportExceptionManager.IS_REPORT_CRASH_LOG_SWITCH, 0);
        LogUtils.d("崩溃日志上传开关 : "+switchTag);
        return switchTag >= netType;
    }

    @Override
    public void process() {
        if(!isReportCrashLog()){
            LogUtils.w("不符合上报崩溃信息网络条件 当前网络类型："+NetworkUtils.getNetType());
            return;
        }
        if(Utils.checkIntervalTime(ReportExceptionManager.REPORT_EXCEPTION_LAST_TIME,
                ReportExceptionManager.REPORT_EXCEPTION_INTERVAL, 0L)){
            super.process();
        }else{
            LogUtils.w("距离上次发送时间未达到24小时，中断上报");
        }
    }

    @Override
    public void onDataReceived(HttpResult httpResult) throws Exception {
        LogUtils.d("上传崩溃日志成功") ;
        // This timestamp is what the interval check in process reads on the next attempt.
        Utils.getSp().edit().putLong(ReportExceptionManager.REPORT_EXCEPTION_LAST_TIME,
                        System.currentTimeMillis()).commit();
        ReportExceptionManager.getInstance().removeExceptionCaches();
    }

    @Override
    public void onErrorReceived(String msg, int eroCode) {
        LogUtils.e("上传崩溃日志失败   eroCode   :  "+eroCode+"    eroMsg   ：  "+msg) ;
    }

    @Override
    public void onNetworkError() {
        LogUtils.e("上传崩溃日志  网络错误") ;
    }
}
