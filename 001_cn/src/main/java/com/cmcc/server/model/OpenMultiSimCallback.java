/*
 * Binder interface for delivering results back to a client. Stub.asInterface turns a raw IBinder
 * into an OpenMultiSimCallback: the local object when one is attached, otherwise a Proxy whose
 * methods marshal arguments into a Parcel and send transaction code 1 for device info or 2 for a
 * result code. On the receiving side onTransact decodes the same codes and calls the
 * implementation. Both sides must agree on the descriptor string, the code numbers and the
 * argument layout.
 */
package com.cmcc.server.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenMultiSimCallback extends IInterface {
    void onResultCode(int resultCode) throws RemoteException;
    void onDeviceInfo(MultiSimDeviceInfo info) throws RemoteException;

    public static abstract class Stub extends Binder implements OpenMultiSimCallback {
        /**
         * A null binder yields null; a binder in the same process returns its local object, so
         * calls skip parceling; any other binder is wrapped in a new Proxy.
         */
        public static OpenMultiSimCallback asInterface(IBinder iBinder) {
            if (iBinder == null) return null;
            IInterface iInterface = iBinder.queryLocalInterface("com.cmcc.server.model.IOpenMultiSimCallback");
            if (iInterface!=null && iInterface instanceof OpenMultiSimCallback) {
                return (OpenMultiSimCallback) iInterface;
            }
            return new Proxy(iBinder);
        }
        private static class Proxy implements OpenMultiSimCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onResultCode(int resultCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cmcc.server.model.IOpenMultiSimCallback");
                    data.writeInt(resultCode);
                    // Flags 0 make this a synchronous call that waits for the reply; readException
                    // rethrows any exception the remote side wrote into the reply.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceInfo(MultiSimDeviceInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cmcc.server.model.IOpenMultiSimCallback");
                    // A leading int marks presence, 1 followed by the object's fields or 0 for
                    // null; onTransact case 1 reads this flag before deciding whether to parse.
                    if (info!=null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Answers descriptor queries from the framework with the same string used for
                // interface tokens.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.cmcc.server.model.IOpenMultiSimCallback");
                    return true;
                case 1:
                    // enforceInterface checks the token written by writeInterfaceToken and throws
                    // SecurityException on a mismatch.
                    data.enforceInterface("com.cmcc.server.model.IOpenMultiSimCallback");
                    MultiSimDeviceInfo info = null;
                    if (data.readInt()!=0) {
                        info = MultiSimDeviceInfo.CREATOR.createFromParcel(data);
                    }
                    onDeviceInfo(info);
                    // Writing the no-exception header lets the proxy's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.cmcc.server.model.IOpenMultiSimCallback");
                    int resultCode = data.readInt();
                    onResultCode(resultCode);
                    reply.writeNoException();
                    return true;
            }
        }
    }
}
