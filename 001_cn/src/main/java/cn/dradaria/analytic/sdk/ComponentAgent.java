/*
 * Eagerly created singleton that routes analytic sends to an IDataHandler chosen by
 * DataHandlerFactory. setParams must run before fetchWhiteSheet or sendData; until then both do
 * nothing. When the chosen handler is a BinderDataHandler, a single-thread executor is created and
 * handed to it so its binder sends leave the caller's thread.
 */
package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Handler;

import cn.dradaria.analytic.interfaces.IDataHandler;
import cn.dradaria.analytic.interfaces.RemoteDataCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ComponentAgent  {

    private static ComponentAgent mInstance = new ComponentAgent();

    private IDataHandler mDataHandler = null;
    private Handler mRequestCacheHandler = null;
    private Context mApplicationContext = null;

    private ExecutorService mBinderExecutors = null;


    private ComponentAgent() {

    }

    public static ComponentAgent getInstance() {
        return mInstance;
    }

    public void fetchWhiteSheet(final Context context, final RemoteDataCallback callbak) {
        // With no handler set, the call is dropped and the callback is never invoked.
        if (mDataHandler != null) {
            mDataHandler.sendWhiteToTraffic(context,callbak);
        }
    }

    public void sendData(final Context context, final List<String> dataList) {
        if (mDataHandler != null) {
            mDataHandler.sendtoTraffic(context,dataList);
        }
    }

    public void setParams(Context context) {
        this.mApplicationContext = context;
        mDataHandler = DataHandlerFactory.getDataHandler(mApplicationContext);
        if (mDataHandler != null) {
            // The handler is passed as its own data sender, together with mRequestCacheHandler,
            // which this class leaves null.
            mDataHandler.setRequestParams(mDataHandler, mRequestCacheHandler);

            if (mDataHandler instanceof BinderDataHandler) {
                // A single thread makes the handler's queued sends run one at a time in submission
                // order.
                mBinderExecutors = Executors.newSingleThreadExecutor();
                ((BinderDataHandler) mDataHandler).setExecutorService(mBinderExecutors);
            }
        }
    }

}
