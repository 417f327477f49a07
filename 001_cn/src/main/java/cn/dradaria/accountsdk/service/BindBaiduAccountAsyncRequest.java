/*
 * Runs the service's flagged account-info fetch with the forceBind flag and the listener, so
 * results arrive through that listener; a RemoteException is printed and swallowed.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IGetBaiduAccountInfoListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class BindBaiduAccountAsyncRequest extends ServiceAsyncRequest{

    private IGetBaiduAccountInfoListener listener;
    private boolean forceBind;

    @Override
    public void callService(INBAccountService service) {
        try {
            service.fetchBaiduAccountInfoWithFlag(forceBind,listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
