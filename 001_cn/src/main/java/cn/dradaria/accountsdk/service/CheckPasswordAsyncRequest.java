/*
 * Sends the stored password to the bound account service for checking, and the outcome comes back
 * through the listener; a RemoteException is printed, so the listener hears nothing.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.ICheckPasswordListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class CheckPasswordAsyncRequest extends ServiceAsyncRequest {

    private ICheckPasswordListener listener;
    private String password;

    @Override
    public void callService(INBAccountService service) {
        try {
            service.checkPassword(password, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
