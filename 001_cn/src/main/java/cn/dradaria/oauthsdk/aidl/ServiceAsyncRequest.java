/*
 * Base class for work that runs on an AsyncTask worker thread against a bound IBinderService.
 * Subclasses put the call in processService, which is skipped if the task is cancelled before it
 * starts.
 */
package cn.dradaria.oauthsdk.aidl;

import android.os.AsyncTask;
import android.util.Log;

import cn.dradaria.binder.IBinderService;

public abstract class ServiceAsyncRequest extends AsyncTask<IBinderService, Void, Void> {

    @Override
    protected Void doInBackground(IBinderService... params) {
        if (!isCancelled()) {
            Log.d("ServiceAsyncRequest","service api processing now!");
            // Only the first argument is used.
            processService(params[0]);
        }
        return null;
    }

    protected abstract void processService(IBinderService binderService);
}
