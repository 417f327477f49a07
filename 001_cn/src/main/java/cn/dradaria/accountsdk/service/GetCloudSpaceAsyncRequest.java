/*
 * Runs the service's quiet account-info fetch, which takes only the listener and delivers the
 * result there; a RemoteException is printed and otherwise ignored.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IGetAccountInfoListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class GetCloudSpaceAsyncRequest extends ServiceAsyncRequest {

    private IGetAccountInfoListener listener;
    @Override
    public void callService(INBAccountService service) {
        try {
            service.fetchAccountInfoQuietly(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
