/*
 * Reports an ad-close event to the server and passes the outcome to an AdCloseListener. process()
 * rejects the call when there is no network or the slot id is empty; otherwise it starts the
 * CloseAdTask built by createNetTask and stamps the shared ErrorInfo with request time, slot id
 * and campaign id. Each response callback then ends in either onAdSendSuccess or, through
 * onAdError, onAdCloseSendError.
 */
package com.zendalia.ssp.base.core.request.ad;

import android.text.TextUtils;

import com.zendalia.ssp.base.core.frame.listeners.AdCloseListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseParameter;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;

import org.json.JSONObject;

public class CloseAdSendProcessor extends AbsNetProcessor {

    private ErrorInfo mErrorInfo;
    //关闭广告监听
    private AdCloseListener mListener;
    private AdCloseParameter mAdParameter;

    public CloseAdSendProcessor(AdCloseParameter mAdParameter,
                                ErrorInfo mErrorInfo, AdCloseListener mListener) {
        this.mListener = mListener;
        this.mAdParameter = mAdParameter;
        this.mErrorInfo = mErrorInfo;
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new CloseAdTask(mAdParameter);
    }

    /**
     * 关闭广告上报失败的回调
     *
     * @param errorStr  error_msg
     * @param errorCode error_code
     */
    public void onAdError(String errorStr, int errorCode) {
        // With a null listener the failure is dropped silently, since this is the only place
        // errors are forwarded.
        if (mListener != null) {
                mListener.onAdCloseSendError(errorStr, errorCode);
        }
    }

    @Override
    public void onDataReceived(HttpResult httpResult) throws Exception {
            // An empty body is reported to the listener as an error.
            if (TextUtils.isEmpty(httpResult.getString())) {
                LogUtils.e("json 为空！");
                onAdError("json 为空！", -1280);
                return;
            }

            // The body is read again from httpResult for parsing. request_id is copied into
            // ErrorInfo before error_code is checked, so it is kept even for business errors. A
            // missing request_id or error_code throws JSONException out of this method.
            JSONObject jsonObject = new JSONObject(httpResult.getString());
            mErrorInfo.request_id = jsonObject.getString("request_id");
            int errorCode = jsonObject.getInt("error_code");
            // Any nonzero error_code, for example 6, becomes the message "business_error_code:6"
            // with code 6.
            if (errorCode != 0) {
                onAdError("business_error_code:" + errorCode, errorCode);
                return;
            }
        if (mListener != null) {
            mListener.onAdSendSuccess();
        }
    }

    @Override
    public void onErrorReceived(String errorMsg, int errorCode) {
        mErrorInfo.returnTime = System.currentTimeMillis();
        onAdError(errorMsg, errorCode);
    }

    @Override
    public void onNetworkError() {
        mErrorInfo.returnTime = System.currentTimeMillis();
        onAdError("网络异常", -1280);
    }

    @Override
    public void process() {
        // These checks run before super.process(), so a rejected call never creates a task and
        // leaves ErrorInfo untouched.
        if (NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE) {
            onAdError("无网络", -1280);
            return;
        }
        if (TextUtils.isEmpty(mAdParameter.adSlotId)) {
            onAdError("广告 id 为空", -1281);
            return;
        }

        // requestTime and the slot fields are written only after super.process() has run; app_id
        // is filled from the campaign id here.
        super.process();
        mErrorInfo.requestTime = System.currentTimeMillis();
        mErrorInfo.ad_slot_id = mAdParameter.adSlotId;
        mErrorInfo.app_id = mAdParameter.campaignId;
        LogUtils.i("广告开始请求:" + LogUtils.formatDate(mErrorInfo.requestTime));
    }
}
