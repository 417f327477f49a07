/*
 * Moves data-handler calls onto an executor so the caller's thread never runs the binder call
 * itself. setParams must come first, because both methods submit to mBinderExecutors and call
 * mDataHandler, which are null until then. Exceptions thrown inside the tasks are caught and
 * dropped, so callers get no error signal.
 */
package cn.dradaria.analytic.sdk;

import android.content.Context;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class BinderDataBusiness {
    private ExecutorService mBinderExecutors = null;
    private BinderDataHandler mDataHandler;
    public void fetchWhiteSheet(final Context context, final RemoteDataCallback callbak) {
        mBinderExecutors.execute(new Runnable() {
            public void run() {
                try {
                    // The caller's callback is passed through unchanged, so it is invoked from
                    // whatever thread the send uses.
                    mDataHandler.fetchWhiteSheet(context,callbak);
                }catch (Exception e){

                }
            }
        });

    }

    public void sendToTrafficControl(final Context context,final long time, final List<String> reportList) {
        mBinderExecutors.execute(new Runnable() {
            public void run() {
                try {
                    // The report list goes straight to insert on the executor thread.
                    mDataHandler.insert(context, reportList);
                }catch (Exception e){

                }
            }
        });

    }
    public void setParams(ExecutorService binderExecutors,BinderDataHandler dataHandler){
        this.mBinderExecutors = binderExecutors;
        this.mDataHandler = dataHandler;

    }
}
