/*
 * Process-wide gateway that wraps each Bundle in a service request and passes it to the
 * traffic-control ServiceRequestHandler. The singleton keeps the application context and that
 * handler, and the disconnect, availability, reconnect and flag-setter methods delegate to it.
 * send picks the request class from the Bundle's type string and, when the handler reports the
 * service gone, notifies the callback with error -1.
 */
package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.trafficcontrol.binder.ServiceRequestHandler;
import cn.dradaria.trafficcontrol.service.CommonInfoAsyncRequest;
import cn.dradaria.trafficcontrol.service.NoCommonInfoSyncRequest;
import cn.dradaria.trafficcontrol.service.ServiceRequest;

public class ClientSdk {
    private static final String TAG = "ClientSdk";

    private static volatile ClientSdk sInstance = null;

    private ServiceRequestHandler mServiceRequestHandler = null;

    private Context mContext = null;

    private ClientSdk(Context ctx) {
        // Keeps only the application context, so an Activity passed to getInstance is not
        // retained.
        this.mContext = ctx.getApplicationContext();
        this.mServiceRequestHandler = new ServiceRequestHandler(mContext);
    }

    public static ClientSdk getInstance(Context context) {
        // Double-checked locking on a volatile field: the first caller's context builds the
        // instance, and later contexts are ignored.
        if (sInstance == null) {
            synchronized (ClientSdk.class) {
                if (sInstance == null) {
                    sInstance = new ClientSdk(context);
                }
            }
        }
        return sInstance;
    }

    public void disconnect(Context context) {
        mServiceRequestHandler.disconnect(context);
    }

    public boolean isServiceAvailable() {
        return mServiceRequestHandler.isServiceAvailable();
    }

    public void reconnect() {
        NeoLog.i("reconnect with isServiceAvailable:" + isServiceAvailable());
        // A new connection is requested only when the handler reports the service unavailable.
        if (!isServiceAvailable()) {
            mServiceRequestHandler.reconnect();
        }
    }

    public void send(Bundle intent, RemoteDataCallback remoteDataCallback){
        // A null Bundle is dropped without calling the callback.
        if (intent == null){
            return;
        }
        //根据type值选择服务类型；
        String type = intent.getString("type");
        NeoLog.i(TAG, "send data type:" + type);
        ServiceRequest serviceRequest = null;
        // These four types go through NoCommonInfoSyncRequest; any other type, including a missing
        // one (null), uses CommonInfoAsyncRequest.
        if("appInfoData".equals(type) || "fetchReportStrategy".equals(type) || "fetchSystemTime".equals(type)||"fetchWhiteSheet".equals(type))  {

            serviceRequest = new NoCommonInfoSyncRequest(intent,remoteDataCallback);

        }else{
            serviceRequest = new CommonInfoAsyncRequest(intent,remoteDataCallback);
        }

        /**
         * service has been die,or is not in the system,callback is not null, notify event data save to loacl--dataBase.
         */
        boolean isServiceDie = mServiceRequestHandler.sendRequest(serviceRequest);
        // A true result from sendRequest means the request was not delivered, and the callback, if
        // present, gets onException(-1).
        if(isServiceDie && null != remoteDataCallback){
            remoteDataCallback.onException(-1);
            NeoLog.e(TAG,"isServiceDie:"+isServiceDie+",callback:"+remoteDataCallback);
        }
    }

    public void setIsSystemUid(boolean systemUid) {
        mServiceRequestHandler.setIsSystemUid(systemUid);
    }

    public void setIsSendPush(boolean isSendPush){
        mServiceRequestHandler.setIsSendPush(isSendPush);
    }

}
