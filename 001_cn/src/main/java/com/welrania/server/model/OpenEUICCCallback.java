package com.welrania.server.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenEUICCCallback extends IInterface {
    void onResultCode(int resultCode) throws RemoteException;
    void onDeviceInfo(EUICCDeviceInfo info) throws RemoteException;

    public static abstract class Stub extends Binder implements OpenEUICCCallback {
        public static OpenEUICCCallback asInterface(IBinder iBinder) {
            if (iBinder == null) return null;
            IInterface iInterface = iBinder.queryLocalInterface("com.welrania.server.model.IOpenEUICCCallback");
            if (iInterface!=null && iInterface instanceof OpenEUICCCallback) {
                return (OpenEUICCCallback) iInterface;
            }
            return new Proxy(iBinder);
        }
        private static class Proxy implements OpenEUICCCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onResultCode(int resultCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.welrania.server.model.IOpenEUICCCallback");
                    data.writeInt(resultCode);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceInfo(EUICCDeviceInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.welrania.server.model.IOpenEUICCCallback");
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
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.welrania.server.model.IOpenEUICCCallback");
                    return true;
                case 1:
                    data.enforceInterface("com.welrania.server.model.IOpenEUICCCallback");
                    EUICCDeviceInfo info = null;
                    if (data.readInt()!=0) {
                        info = EUICCDeviceInfo.CREATOR.createFromParcel(data);
                    }
                    onDeviceInfo(info);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.welrania.server.model.IOpenEUICCCallback");
                    int resultCode = data.readInt();
                    onResultCode(resultCode);
                    reply.writeNoException();
                    return true;
            }
        }
    }
}
