/*
 * One-method Binder interface that looks up another binder by name: onTransact code 1 reads the
 * name, calls getService, and writes the resulting binder back after the no-exception header, so a
 * caller must read the header first and the binder second.
 */
package com.welrania.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceBinder extends IInterface {
    IBinder getService(String service) throws RemoteException;

    public static abstract class Stub extends Binder implements ServiceBinder {

        public Stub() {
            // Attaching this descriptor lets queryLocalInterface return this object to
            // same-process callers.
            attachInterface(this, "com.welrania.server.IServiceBinder");
        }
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.welrania.server.IServiceBinder");
                    return true;
                case 1:
                    data.enforceInterface("com.welrania.server.IServiceBinder");
                    String service = data.readString();
                    IBinder binder = getService(service);
                    reply.writeNoException();
                    // writeStrongBinder accepts null, so an unknown name reaches the caller as a
                    // null binder rather than an error.
                    reply.writeStrongBinder(binder);
                    return true;
            }
        }
    }
}
