/*
 * Fetches third-party bind info from the bound account service and hands the listener over for the
 * reply; a RemoteException is printed and swallowed.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IGetThirdBindInfoListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class GetSysAccountBindInfoAsyncRequest extends ServiceAsyncRequest {

    private IGetThirdBindInfoListener listener;

    @Override
    public void callService(INBAccountService service) {
        try {
            service.fetchThirdBindInfo(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
