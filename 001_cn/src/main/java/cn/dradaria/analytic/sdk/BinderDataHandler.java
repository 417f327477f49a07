/*
 * Sends analytic data, whitelist requests and server-time requests to the traffic-control service
 * through ClientSdk. sendtoTraffic and sendWhiteToTraffic create one shared BinderDataBusiness,
 * give it the executor and this handler, and let it call insert or fetchWhiteSheet on the executor
 * thread. insert splits the strings into groups and sends one Bundle per group. setExecutorService
 * must be called before the send methods, or the business object gets a null executor.
 */
package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.analytic.util.BundleFactory;
import cn.dradaria.analytic.util.CommonInfoFactory;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.analytic.util.SharedPreferEditor;
import cn.dradaria.trafficcontrol.bean.ReportInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 进程间通信的handler层，先做日志输出的处理，会放到其他线程做，防止使用binder通信在遇到对端挂死时阻塞当前线程：
 */
public class BinderDataHandler extends BaseDataHandler {

    private final static String TAG = "BinderDataHandler";

    private ExecutorService mBinderExecutors = null;
    private BinderDataBusiness mBinderDataBusiness = null;

    protected long mAppLaunchTime = 0;

    public void setExecutorService(ExecutorService binderExecutors){
        this.mBinderExecutors = binderExecutors;
    }

    /**
     * A value of -1 is ignored, so nothing is stored and any earlier offset remains.
     */
    private void handleTime(Context context, long serverTimeMillis) {
        if(-1==serverTimeMillis){
            return;
        }

        SharedPreferEditor.setServerTimeOffset(context, serverTimeMillis);
    }

    // NOTICE: Synchronous
    public synchronized void fetchServerTime(final Context context) {
        // The reply is handled only in onSuccess; onStart and onException are empty, so a failed
        // request leaves the stored offset unchanged.
        Bundle container = BundleFactory.decodeServerTime();

        ClientSdk.getInstance(context).send(container, new RemoteDataCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onException(int error) {
            }

            @Override
            public void onSuccess(Bundle data) {
                // Bundle.getLong yields 0 when the key is missing, and 0 is not -1, so handleTime
                // would store it.
                long timeMillis = data.getLong(
                        "responseFetchSystemTime");
                String timezone = data.getString(
                        "responseFetchTimeZone");
                NeoLog.i(TAG, "fetchServerTime success with serverTime"
                        + timeMillis + ",timeZone:" + timezone);
                handleTime(context, timeMillis);
            }
        });

    }

    /**
     * Builds the whitelist request and hands the caller's callback straight to ClientSdk, so every
     * result reaches the caller.
     */
    public synchronized void fetchWhiteSheet(final Context context, final RemoteDataCallback callbak) {
        Bundle container = BundleFactory.decodeWhiteSheet();

        ClientSdk.getInstance(context).send(container, callbak);

    }

    @Override
    public synchronized long insert(final Context context, final List<String> values) {
        // splitContexts groups the strings into lists of ReportInfoBean, and each group becomes
        // one Bundle and one send; for example, three groups give three sends.
        ArrayList<ArrayList<ReportInfoBean>> mlist = CommonInfoFactory.splitContexts(context, values);
        for(int i =0 ;i< mlist.size();i++){
            ArrayList<ReportInfoBean> contentValues =  mlist.get(i);
            Bundle container = BundleFactory.createBundle(context,contentValues );

            ClientSdk.getInstance(context).send(container, new RemoteDataCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onException(int error) {
                }

                @Override
                public void onSuccess(Bundle data) {
                    // Success only logs; mAppLaunchTime here is whatever the latest sendtoTraffic
                    // stored, not necessarily the one that queued this insert.
                    NeoLog.e("BinderDataHandler", "send AppInfoBean to trafficcontrol success, sServerTimeOffset:" +NubiaConfig.sServerTimeOffset);

                    if(null != mBinderDataBusiness){
                        NeoLog.i("BinderDataHandler", "now I will deal session event crash,this is the first time to send session,event,crash to trafficcontrol:"+ mAppLaunchTime);
                    }
                }
            });
        }

        // Returns 0 regardless of how the sends turn out, since their results arrive only through
        // callbacks.
        return 0;
    }

    @Override
    public void sendWhiteToTraffic(final Context context, final RemoteDataCallback callbak){
        // Lazily creates one business object shared by both send methods; setParams runs on every
        // call, so a later setExecutorService takes effect.
        if (mBinderDataBusiness== null ){
            mBinderDataBusiness = new BinderDataBusiness();
        }
        mBinderDataBusiness.setParams(mBinderExecutors, this);
        mBinderDataBusiness.fetchWhiteSheet(context,callbak);
    }

    @Override
    public void sendtoTraffic(final Context context, final List<String> dataList){

        long time0 = System.currentTimeMillis();
        // Stores the current time, passed through AppUtil.timeAlignment, before queuing, so the
        // insert callback can log it.
        mAppLaunchTime = AppUtil.timeAlignment(time0);

        if (mBinderDataBusiness== null ){
            mBinderDataBusiness = new BinderDataBusiness();
        }
        mBinderDataBusiness.setParams(mBinderExecutors, this);
        mBinderDataBusiness.sendToTrafficControl(context,mAppLaunchTime,dataList);

        // Measures only the time needed to queue the work, because the send itself runs on the
        // executor.
        NeoLog.i("BinderDataHandler", "BinderDataHandler onAppLaunch COST time:" + (System.currentTimeMillis()-time0));

    }

}
