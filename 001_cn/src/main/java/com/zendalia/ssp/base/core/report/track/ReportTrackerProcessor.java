/*
 * Drives one ReportTrackerTask over a set of tracking URLs and collects the result of each send.
 * isSuccess starts true and turns false on any failure, so it means every URL so far succeeded.
 * Each failed URL is stored back in the manager's cache and reported as error -11. Once the task
 * flags its last request, the listener is told only if all sends succeeded, and a non-history
 * batch then asks the manager to resend the cached URLs.
 */
package com.zendalia.ssp.base.core.report.track;

import com.zendalia.ssp.base.core.frame.listeners.TrackerTaskListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.error.ReportErrorManager;
import com.zendalia.ssp.base.utils.LogUtils;

import java.net.HttpURLConnection;
import java.util.Set;

/**
 * 发送监播请求
 */
class ReportTrackerProcessor extends AbsNetProcessor {

    private ReportTrackerTask mTask;

    private TrackerTaskListener mListener;

    private boolean isSuccess = true;

    private boolean isReportHistory = false;

    ReportTrackerProcessor(Set<String> trackers, TrackerTaskListener listener, boolean isReportHistory) {
        mListener = listener;
        this.isReportHistory = isReportHistory;
        mTask = new ReportTrackerTask(trackers);
    }

    ReportTrackerProcessor(Set<String> trackers, TrackerTaskListener listener, boolean isReportHistory, boolean isAdhub) {
        mListener = listener;
        this.isReportHistory = isReportHistory;
        mTask = new ReportTrackerTask(trackers,isAdhub);
    }

    @Override
    protected AbsNetTask createNetTask() {
        return mTask;
    }

    @Override
    public void onDataReceived(HttpResult httpResult) throws Exception {
        LogUtils.e("监播发送结果 ,   httpCode：" + httpResult.getCode() + " , URL：" + mTask.getUrl());
        // Status codes below 300 count as success; 3xx and higher count as failures.
        if (httpResult.getCode() < HttpURLConnection.HTTP_MULT_CHOICE) {
            // Using &= means one earlier failure cannot be hidden by later successes.
            isSuccess &= true;

        } else {
            isSuccess &= false;
            LogUtils.e("  httpCode：" + httpResult.getCode());
            reportError(-11, "监播发送失败 ,   httpCode：" + httpResult.getCode() + " , URL：" + mTask.getUrl());
        }

        // The task sends its URLs one after another and flags the final one before sending it, so
        // the summary below runs only for the final URL.
        if (!mTask.isLastRequest()) {
            return;
        }

        if (isSuccess) {
            onTrackersReturn();
        }

        if (!isReportHistory) {
            ReportTrackerManager.getInstance().reportTrackerCache();
        }

    }

    @Override
    public void onErrorReceived(String errorMsg, int errorCode) {
        isSuccess = false;
        reportError(-11, "监播发送失败, error_msg : " + errorMsg + "  " + "\nURL：" + mTask.getUrl());
        // This error path also drains the cache after the final URL, but it never calls the
        // listener.
        if (!isReportHistory) {
            if (mTask.isLastRequest())
                ReportTrackerManager.getInstance().reportTrackerCache();
        }

    }

    @Override
    public void onNetworkError() {
        // Unlike the other failure path, a network error stores and reports the URL but does not
        // drain the cache or call the listener, even on the last URL.
        isSuccess = false;
        reportError(-11, "监播发送失败,网络错误，URL：" + mTask.getUrl());

    }

    /**
     * 监播结果返回
     */
    private void onTrackersReturn() {
        if (mListener == null) {
            return;
        }
        mListener.onTrackersReturn();
    }

    private void reportError(int error, String msg) {
        // mTask.getUrl() returns the URL currently being sent, so the failed one is queued for a
        // later resend.
        ReportTrackerManager.getInstance().addTracker(mTask.getUrl());
        ReportErrorManager.getInstance().reportError(new ErrorInfo(), error, msg);
    }

    /**
     * 设置请求体
     */
    public void setEntity(byte[] body) {
        if (mTask != null) {
            mTask.setEntity(body);
        }

    }
    
    public void setIsGzip(boolean isGzip) {
        mTask.setIsGzip(isGzip);
    }

    public void setReqType(AbsNetTask.ReqType reqType){
        if (mTask != null) {
            mTask.setReqType(reqType);
        }
    }
}
