/*
 * Adapts ScanListener Binder callbacks to a ScanCallback. Each call is logged and forwarded to the
 * matching callback: start goes to onScanDevice, progress to onScanProgress, result to
 * onScanFinished and error to onScanError. Once clearListener runs, later Binder calls are only
 * logged.
 */
package cn.dradaria.wear.service;

import android.os.RemoteException;

import cn.dradaria.wear.contract.scan.ScanCallback;
import cn.dradaria.wear.model.scan.NBScanResult;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.List;

public class ScanListenerWrapper extends ScanListener.ScanListenerStub {
    private final static String TAG = "cn.dradaria.wear.service.d";
    private ScanCallback listener;

    public ScanListenerWrapper(ScanCallback listener) {
        this.listener = listener;
    }

    /**
     * After this, every method only logs. The null check in each method is what makes that work.
     */
    public void clearListener() {
        listener = null;
    }


    @Override
    public void onProgress(double progress) throws RemoteException {
        NeoStoreLog.verboseWithTag(TAG, "onProgress" + progress);
        if (listener != null) {
            listener.onScanProgress(progress);
        }
    }

    @Override
    public void onScanStart(String workId) throws RemoteException {
        NeoStoreLog.verboseWithTag(TAG, "start scan" + workId);
        if (listener != null) {
            listener.onScanDevice(workId);
        }
    }

    @Override
    public void onResult(List<NBScanResult> result) throws RemoteException {
        NeoStoreLog.verboseWithTag(TAG, "onResult");
        if (listener != null) {
            listener.onScanFinished(result);

        }
    }

    @Override
    public void onError(String reason) throws RemoteException {
        NeoStoreLog.verboseWithTag(TAG, "onError");
        if (listener != null) {
            listener.onScanError(reason);
        }
    }
}
