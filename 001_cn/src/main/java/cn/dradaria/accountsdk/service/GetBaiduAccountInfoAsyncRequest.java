/*
 * Asks the bound account service for account info with only a listener, so the result is delivered
 * to that listener; a RemoteException is printed and dropped.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IGetBaiduAccountInfoListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class GetBaiduAccountInfoAsyncRequest extends ServiceAsyncRequest {

    private IGetBaiduAccountInfoListener listener;
    @Override
    public void callService(INBAccountService service) {
        try {
            service.fetchBaiduAccountInfo(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
