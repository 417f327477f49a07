package cn.dradaria.oauthsdk.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The account app's authorization service: requestAuth fills the result bundle with the access
 * token ("oauth_access_token") for the app named in the request bundle; requestWebSynUrl fills
 * it with the web sign-in address.
 */
public interface IOAuthAccountService extends IInterface {
    void requestAuth(Bundle request, Bundle result) throws RemoteException;

    void requestWebSynUrl(Bundle request, Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements IOAuthAccountService {
        private static final String DESCRIPTOR = "cn.dradaria.oauthsdk.aidl.IOAuthAccountService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOAuthAccountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOAuthAccountService) {
                return (IOAuthAccountService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != FIRST_CALL_TRANSACTION && code != FIRST_CALL_TRANSACTION + 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            Bundle result = new Bundle();
            if (code == FIRST_CALL_TRANSACTION) {
                requestAuth(request, result);
            } else {
                requestWebSynUrl(request, result);
            }
            reply.writeNoException();
            reply.writeInt(1);
            result.writeToParcel(reply, 0);
            return true;
        }

        private static class Proxy implements IOAuthAccountService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void requestAuth(Bundle request, Bundle result) throws RemoteException {
                call(FIRST_CALL_TRANSACTION, request, result);
            }

            @Override
            public void requestWebSynUrl(Bundle request, Bundle result) throws RemoteException {
                call(FIRST_CALL_TRANSACTION + 1, request, result);
            }

            private void call(int code, Bundle request, Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
