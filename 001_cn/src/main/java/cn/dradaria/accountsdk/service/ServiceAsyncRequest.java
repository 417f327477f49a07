/*
 * Base class for one-shot account-service requests run as an AsyncTask. The service object is the
 * execute argument, and the background thread passes the first element to the subclass's
 * callService, skipping the call when the task was already cancelled.
 */
package cn.dradaria.accountsdk.service;

import android.os.AsyncTask;

import cn.dradaria.accountsdk.aidl.INBAccountService;
import cn.dradaria.accountsdk.common.SDKLogUtils;

abstract class ServiceAsyncRequest extends AsyncTask<INBAccountService, Void, Void> {
    @Override
    protected Void doInBackground(INBAccountService... params) {
        return processRequest(params);
    }

    protected Void processRequest(INBAccountService... services) {
        if (!isCancelled()) {
            SDKLogUtils.logDebug("service api processing now!");
            // Only the first service is used; an empty argument array would throw here.
            callService(services[0]);
        }
        return null;
    }

    protected abstract void callService(INBAccountService service);
}
