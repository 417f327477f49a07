/*
 * Wraps a WorkerThread as a ReleasableResource, holding it in a final field that the constructor
 * sets once.
 */
package cn.dradaria.fitapp.wifidirect;

import cn.dradaria.fitapp.home.detail.devicedata.WiFiDirectDataAdapter;

final class DelegateListener implements WiFiDirectDataAdapter.ReleasableResource {

    private final WifiDirectManager.ResultHandler.WorkerThread delegate;

    DelegateListener(WifiDirectManager.ResultHandler.WorkerThread delegate) {
        this.delegate = delegate;
    }

}
