/*
 * Fetches account info from the bound account service, with the listener receiving the answer; a
 * RemoteException is printed and the listener is not called.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IGetAccountInfoListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class GetSysAccountInfoAsyncRequest extends ServiceAsyncRequest {

    private IGetAccountInfoListener listener;

    @Override
    public void callService(INBAccountService service) {
        try {
            service.fetchAccountInfo(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
