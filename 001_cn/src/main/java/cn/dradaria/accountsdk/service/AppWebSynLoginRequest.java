/*
 * Forwards a web-login sync call to the bound account service with the stored login name and
 * listener; a RemoteException is only printed, and the listener is never told.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IAppWebSynLoginListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class AppWebSynLoginRequest extends ServiceAsyncRequest {

    private  IAppWebSynLoginListener listener;
    private String loginName;
    @Override
    public void callService(INBAccountService service) {
        try {
            service.syncWebLogin(loginName,listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


}
