package cn.dradaria.oauthsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder callback through which the account app answers an authorization.
 */
public interface IOAuthCallBack extends IInterface {
    void onError(OAuthError error) throws RemoteException;

    void onToken(OAuthToken token) throws RemoteException;

    void onUserInfo(UserInfo info) throws RemoteException;

    void onBundleResult(Bundle result) throws RemoteException;

    void onExtras(Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements IOAuthCallBack {
        private static final String DESCRIPTOR = "cn.dradaria.oauthsdk.IOAuthCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOAuthCallBack asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOAuthCallBack) {
                return (IOAuthCallBack) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static <T> T read(Parcel data, Parcelable.Creator<T> creator) {
            return data.readInt() != 0 ? creator.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 4) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    onError(read(data, OAuthError.CREATOR));
                    break;
                case 1:
                    onToken(read(data, OAuthToken.CREATOR));
                    break;
                case 2:
                    onUserInfo(read(data, UserInfo.CREATOR));
                    break;
                case 3:
                    onBundleResult(read(data, Bundle.CREATOR));
                    break;
                default:
                    onExtras(read(data, Bundle.CREATOR));
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IOAuthCallBack {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int index, Parcelable value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (value != null) {
                        data.writeInt(1);
                        value.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(OAuthError error) throws RemoteException {
                call(0, error);
            }

            @Override
            public void onToken(OAuthToken token) throws RemoteException {
                call(1, token);
            }

            @Override
            public void onUserInfo(UserInfo info) throws RemoteException {
                call(2, info);
            }

            @Override
            public void onBundleResult(Bundle result) throws RemoteException {
                call(3, result);
            }

            @Override
            public void onExtras(Bundle extras) throws RemoteException {
                call(4, extras);
            }
        }
    }
}
