package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The device account service (in the account app): each call answers through its listener.
 */
public interface INBAccountService extends IInterface {
    void checkPassword(String password, ICheckPasswordListener listener) throws RemoteException;

    void fetchAccountInfo(IGetAccountInfoListener listener) throws RemoteException;

    void fetchAccountInfoQuietly(IGetAccountInfoListener listener) throws RemoteException;

    void fetchBaiduAccountInfo(IGetBaiduAccountInfoListener listener) throws RemoteException;

    void fetchBaiduAccountInfoWithFlag(boolean forceBind, IGetBaiduAccountInfoListener listener)
            throws RemoteException;

    void fetchSettingAccountInfo(IGetSettingAccountInfoListener listener) throws RemoteException;

    void fetchThirdBindInfo(IGetThirdBindInfoListener listener) throws RemoteException;

    void syncWebLogin(String loginName, IAppWebSynLoginListener listener) throws RemoteException;

    abstract class Stub extends Binder implements INBAccountService {
        static final String DESCRIPTOR = "cn.dradaria.accountsdk.aidl.INBAccountService";

        public static INBAccountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INBAccountService ? (INBAccountService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements INBAccountService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Calls method index with an optional string or flag, then the listener's binder. */
            private void call(int index, String text, Boolean flag, IInterface listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (text != null) {
                        data.writeString(text);
                    }
                    if (flag != null) {
                        data.writeInt(flag ? 1 : 0);
                    }
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void checkPassword(String password, ICheckPasswordListener listener) throws RemoteException {
                call(0, password == null ? "" : password, null, listener);
            }

            @Override
            public void fetchAccountInfo(IGetAccountInfoListener listener) throws RemoteException {
                call(1, null, null, listener);
            }

            @Override
            public void fetchAccountInfoQuietly(IGetAccountInfoListener listener) throws RemoteException {
                call(2, null, null, listener);
            }

            @Override
            public void fetchBaiduAccountInfo(IGetBaiduAccountInfoListener listener) throws RemoteException {
                call(3, null, null, listener);
            }

            @Override
            public void fetchBaiduAccountInfoWithFlag(boolean forceBind, IGetBaiduAccountInfoListener listener)
                    throws RemoteException {
                call(4, null, forceBind, listener);
            }

            @Override
            public void fetchSettingAccountInfo(IGetSettingAccountInfoListener listener) throws RemoteException {
                call(5, null, null, listener);
            }

            @Override
            public void fetchThirdBindInfo(IGetThirdBindInfoListener listener) throws RemoteException {
                call(6, null, null, listener);
            }

            @Override
            public void syncWebLogin(String loginName, IAppWebSynLoginListener listener) throws RemoteException {
                call(7, loginName == null ? "" : loginName, null, listener);
            }
        }
    }
}
