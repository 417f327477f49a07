/*
 * Fetches the settings account info from the bound service through the listener; if the binder
 * call throws RemoteException, it is printed and the listener gets no reply.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IGetSettingAccountInfoListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class GetSettingAccountInfoAsyncRequest extends ServiceAsyncRequest {

  private IGetSettingAccountInfoListener listener;

  @Override
  public void callService(INBAccountService service) {
    try {
      service.fetchSettingAccountInfo(listener);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

}
